package app.uk.co.incase.mayowynnebaxter.ui.questiontypes;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import app.uk.co.incase.mayowynnebaxter.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the three views a MoneyFragment uses from its inflated layout into the fragment's fields,
 * and nulls them on unbind. The fields are only usable between construction and unbind.
 */
public class MoneyFragment_ViewBinding implements Unbinder {
  private MoneyFragment target;

  public MoneyFragment_ViewBinding(MoneyFragment target, View source) {
    this.target = target;

    // A missing view or one of the wrong class fails here, and the quoted field name appears in
    // the error.
    target.questionNextButton = Utils.findRequiredViewAsType(source, R.id.question_next_button,
        "field 'questionNextButton'", Button.class);
    target.moneyEditText = Utils.findRequiredViewAsType(source, R.id.question_money_et, "field 'moneyEditText'",
        EditText.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.send_progress_bar, "field 'progressBar'",
        ProgressBar.class);
  }

  @Override
  public void unbind() {
    MoneyFragment target = this.target;
    // Clearing the target first makes a repeated unbind throw rather than pass silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.questionNextButton = null;
    target.moneyEditText = null;
    target.progressBar = null;
  }
}
