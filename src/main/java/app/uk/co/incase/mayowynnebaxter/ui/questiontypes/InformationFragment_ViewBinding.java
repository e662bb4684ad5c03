package app.uk.co.incase.mayowynnebaxter.ui.questiontypes;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import app.uk.co.incase.mayowynnebaxter.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the two views an InformationFragment uses from its inflated layout into the fragment's
 * fields, and nulls them on unbind. The fields are only usable between construction and unbind.
 */
public class InformationFragment_ViewBinding implements Unbinder {
  private InformationFragment target;

  public InformationFragment_ViewBinding(InformationFragment target, View source) {
    this.target = target;

    // A missing view or one of the wrong class fails here, with the quoted field name in the
    // error.
    target.questionNextButton = Utils.findRequiredViewAsType(source, R.id.question_next_button,
        "field 'questionNextButton'", Button.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.send_progress_bar, "field 'progressBar'",
        ProgressBar.class);
  }

  @Override
  public void unbind() {
    InformationFragment target = this.target;
    // Clearing the target first makes a repeated unbind throw rather than pass silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.questionNextButton = null;
    target.progressBar = null;
  }
}
