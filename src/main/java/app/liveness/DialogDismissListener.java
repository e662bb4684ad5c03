/*
 * Dialog button listener that clears the fragment's CcNH03k5D1zMIVxg reference and then closes the
 * dialog.
 */
package app.liveness;

import android.content.DialogInterface;

import com.sumsub.sns.prooface.presentation.SNSLiveness3dFaceFragment;

public final class DialogDismissListener implements DialogInterface.OnClickListener {

    public final SNSLiveness3dFaceFragment fragment;

    public DialogDismissListener(SNSLiveness3dFaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The field is cleared before dismissing, and the button index is ignored, so every button
        // behaves the same.
        this.fragment.CcNH03k5D1zMIVxg = null;
        dialogInterface.dismiss();
    }
}
