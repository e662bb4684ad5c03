/*
 * Binds the views of the message screen into MessageActivity's fields by resource id and clears
 * them again on unbind. One constructor uses the window's decor view as the search root; the other
 * accepts any root. The target is held until unbind, which nulls every bound field so the
 * activity's views can be released, and may run only once.
 */
package app.uk.co.incase.mayowynnebaxter;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

public class MessageActivity_ViewBinding implements Unbinder {
    private MessageActivity target;

    public MessageActivity_ViewBinding(MessageActivity target) {
        // The decor view is the root of the whole window, so every id below is searched across the
        // activity's full view hierarchy.
        this(target, target.getWindow().getDecorView());
    }

    public MessageActivity_ViewBinding(MessageActivity target, View source) {
        this.target = target;

        // Each lookup is required: a missing id or a view of another class throws
        // IllegalStateException, with the quoted field description in its message, so the layout
        // must contain all these ids with matching types.
        target.bottomNavigation = Utils.findRequiredViewAsType(source, R.id.message_activity_bottom_nav, "field 'bottomNavigation'", AHBottomNavigation.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.message_toolbar, "field 'toolbar'", Toolbar.class);
        target.messageDateTextView = Utils.findRequiredViewAsType(source, R.id.tv_message_date, "field 'messageDateTextView'", TextView.class);
        target.messageSummaryTextView = Utils.findRequiredViewAsType(source, R.id.tv_message_summary, "field 'messageSummaryTextView'", TextView.class);
        target.ratingBar = Utils.findRequiredViewAsType(source, R.id.rb_rate_message, "field 'ratingBar'", RatingBar.class);
        target.replyEditText = Utils.findRequiredViewAsType(source, R.id.et_reply, "field 'replyEditText'", EditText.class);
        target.actionAttachMediaImageButton = Utils.findRequiredViewAsType(source, R.id.ib_action_attach_media, "field 'actionAttachMediaImageButton'", ImageButton.class);
        target.documentListRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_document_list, "field 'documentListRecyclerView'", RecyclerView.class);
        target.questionnairesListRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_questionnaires_list, "field 'questionnairesListRecyclerView'", RecyclerView.class);
        target.sendImageRecycleView = Utils.findRequiredViewAsType(source, R.id.attachment_layout, "field 'sendImageRecycleView'", RecyclerView.class);
        target.senderName = Utils.findRequiredViewAsType(source, R.id.tv_sender_name, "field 'senderName'", TextView.class);
        target.toolbarTitleMessageTypeTextView = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_title_message_type, "field 'toolbarTitleMessageTypeTextView'", TextView.class);
        // sendButton is bound as a TextView, so the view at send_button only needs to be a
        // TextView or one of its subclasses.
        target.sendButton = Utils.findRequiredViewAsType(source, R.id.send_button, "field 'sendButton'", TextView.class);
    }

    @Override
    public void unbind() {
        MessageActivity target = this.target;
        // A second unbind finds target already null and throws, so callers must unbind exactly
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so this binding no longer keeps the activity reachable.
        this.target = null;

        target.bottomNavigation = null;
        target.toolbar = null;
        target.messageDateTextView = null;
        target.messageSummaryTextView = null;
        target.ratingBar = null;
        target.replyEditText = null;
        target.actionAttachMediaImageButton = null;
        target.documentListRecyclerView = null;
        target.questionnairesListRecyclerView = null;
        target.sendImageRecycleView = null;
        target.senderName = null;
        target.toolbarTitleMessageTypeTextView = null;
        target.sendButton = null;
    }
}
