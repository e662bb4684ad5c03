/*
 * Fills a MultiSelectFragment's three view fields from its layout when the binding is constructed,
 * and nulls them again on unbind.
 */
package app.uk.co.incase.mayowynnebaxter.ui.questiontypes;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import app.uk.co.incase.mayowynnebaxter.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the next button, option list and progress bar for MultiSelectFragment. Each id must be in
 * the layout, or binding throws with the field named.
 */
public class MultiSelectFragment_ViewBinding implements Unbinder {
  private MultiSelectFragment target;

  public MultiSelectFragment_ViewBinding(MultiSelectFragment target, View source) {
    this.target = target;

    target.questionNextButton = Utils.findRequiredViewAsType(source, R.id.question_next_button,
        "field 'questionNextButton'", Button.class);
    target.multiSelectList = Utils.findRequiredViewAsType(source, R.id.multi_selection_options_layout2,
        "field 'multiSelectList'", ListView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.send_progress_bar, "field 'progressBar'",
        ProgressBar.class);
  }

  @Override
  public void unbind() {
    MultiSelectFragment target = this.target;
    // The target is nulled below before the fields are cleared, so any repeated unbind on the same
    // binding stops here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references keeps the fragment from holding on to its views after unbind.
    target.questionNextButton = null;
    target.multiSelectList = null;
    target.progressBar = null;
  }
}
