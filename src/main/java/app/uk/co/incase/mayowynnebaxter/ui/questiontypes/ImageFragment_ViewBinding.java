/*
 * Looks up the four views an ImageFragment's layout must hold and stores them in the fragment's
 * fields, then clears those fields again on unbind. The constructor fills them. unbind drops its
 * own reference to the fragment first, so a second call throws instead of running twice.
 */
package app.uk.co.incase.mayowynnebaxter.ui.questiontypes;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import app.uk.co.incase.mayowynnebaxter.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the next and attach buttons, the attachment list and the progress bar for ImageFragment.
 */
public class ImageFragment_ViewBinding implements Unbinder {
  private ImageFragment target;

  public ImageFragment_ViewBinding(ImageFragment target, View source) {
    this.target = target;

    // Throws if the id is missing from the layout or the view is not a Button, and names the
    // quoted field in the message.
    target.questionNextButton = Utils.findRequiredViewAsType(source, R.id.question_next_button,
        "field 'questionNextButton'", Button.class);
    target.attachButton = Utils.findRequiredViewAsType(source, R.id.question_image_attach_button,
        "field 'attachButton'", Button.class);
    target.attachmentList = Utils.findRequiredViewAsType(source, R.id.question_image_attachments,
        "field 'attachmentList'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.send_progress_bar, "field 'progressBar'",
        ProgressBar.class);
  }

  @Override
  public void unbind() {
    ImageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.questionNextButton = null;
    target.attachButton = null;
    target.attachmentList = null;
    target.progressBar = null;
  }
}
