/*
 * Looks up the four views an IdCheckFragment uses in its inflated layout and stores them straight
 * into that fragment's fields, then nulls them again when unbind is called. The constructor must
 * run on the fragment's root view before those fields are read, and each binding can be unbound
 * once.
 */
package app.uk.co.incase.mayowynnebaxter.ui.questiontypes;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import app.uk.co.incase.mayowynnebaxter.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class IdCheckFragment_ViewBinding implements Unbinder {
  private IdCheckFragment target;

  public IdCheckFragment_ViewBinding(IdCheckFragment target, View source) {
    this.target = target;

    // A missing view or one of the wrong class fails here, and the quoted field name appears in
    // the error.
    target.questionNextButton = Utils.findRequiredViewAsType(source, R.id.question_next_button,
        "field 'questionNextButton'", Button.class);
    target.startIdCheckButton = Utils.findRequiredViewAsType(source, R.id.question_id_check_start_button,
        "field 'startIdCheckButton'", Button.class);
    target.continueIdCheckButton = Utils.findRequiredViewAsType(source, R.id.question_id_check_continue_button,
        "field 'continueIdCheckButton'", Button.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.send_progress_bar, "field 'progressBar'",
        ProgressBar.class);
  }

  @Override
  public void unbind() {
    IdCheckFragment target = this.target;
    // Clearing the held target first makes a second unbind fail here instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.questionNextButton = null;
    target.startIdCheckButton = null;
    target.continueIdCheckButton = null;
    target.progressBar = null;
  }
}
