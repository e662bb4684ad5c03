/*
 * Looks up five required views by id under a source view and assigns them to the activity's
 * fields, then sets those fields back to null on unbind. The one-argument constructor searches the
 * window's decor view, so the activity's content view must already be set. Unbind works once only:
 * a second call finds the target cleared and throws.
 */
package app.uk.co.incase.mayowynnebaxter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.gcacace.signaturepad.views.SignaturePad;

public class SignatureCaptureActivity_ViewBinding implements Unbinder {
    private SignatureCaptureActivity target;

    public SignatureCaptureActivity_ViewBinding(SignatureCaptureActivity target) {
        // The decor view is the root of the whole window, so ids anywhere in the activity layout
        // are found.
        this(target, target.getWindow().getDecorView());
    }

    public SignatureCaptureActivity_ViewBinding(SignatureCaptureActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has another type; the quoted field
        // name is used in that error message.
        target.signButton = Utils.findRequiredViewAsType(source, R.id.btn_sign, "field 'signButton'", Button.class);
        target.signaturePad = Utils.findRequiredViewAsType(source, R.id.signaturepad, "field 'signaturePad'", SignaturePad.class);
        target.clearSignaturePad = Utils.findRequiredViewAsType(source, R.id.clear_signature_pad, "field 'clearSignaturePad'", ImageView.class);
        target.signProgressBar = Utils.findRequiredViewAsType(source, R.id.sign_progress_bar, "field 'signProgressBar'", ProgressBar.class);
        target.signAboveTextView = Utils.findRequiredViewAsType(source, R.id.tv_sign_above_here, "field 'signAboveTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        SignatureCaptureActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields, so a repeated unbind stops at the check above.
        this.target = null;

        target.signButton = null;
        target.signaturePad = null;
        target.clearSignaturePad = null;
        target.signProgressBar = null;
        target.signAboveTextView = null;
    }
}
