/*
 * Click handler that resets the fragment's liveness views: it fades the title back in, calls a
 * method on the face view, hides the container, and then calls two fragment methods. Each view
 * lookup may return null, and that step is then skipped.
 */
package app.liveness;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sumsub.sns.prooface.presentation.SNSLiveness3dFaceFragment;
import com.sumsub.sns.prooface.presentation.view.SNSLivenessFaceView;

public final class ResetViewsClickListener implements View.OnClickListener {

    public final SNSLiveness3dFaceFragment fragment;

    public ResetViewsClickListener(SNSLiveness3dFaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        TextView titleView = this.fragment.BrgR3uHjN1();
        if (titleView != null) {
            // Starting from alpha 0 makes the fade visible even if the title was already shown.
            titleView.setAlpha(0.0f);
            titleView.animate().alpha(1.0f).start();
        }
        SNSLivenessFaceView faceView = this.fragment.mZ0h7jupwks0hq9qd();
        if (faceView != null) {
            faceView.aQPBWG39qi8FJPg2Trw6IG7W8K();
        }
        ViewGroup containerView = this.fragment.BJYAvpe7fHVNBfYQ4ZGQbpQr05E8u();
        if (containerView != null) {
            // Hidden as GONE, so the container takes no layout space.
            containerView.setVisibility(View.GONE);
        }
        // These two calls run only after all three view updates.
        SNSLiveness3dFaceFragment.BJYAvpe7fHVNBfYQ4ZGQbpQr05E8u(this.fragment);
        this.fragment.cVWppeQouKpFKdzcwRhwcXeDq1t();
    }
}
