/*
 * Holds the attachments chosen for sending in an in-memory list and shows each one as a single
 * text row in a RecyclerView. Callers add items one at a time or clear them all, and read the same
 * live list back through getAttachmentsList.
 */
package app.uk.co.incase.mayowynnebaxter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.uk.co.incase.mayowynnebaxter.utilities.ApiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The files picked for sending, one row each with its file name.
 */
public class SendImageAdapter extends RecyclerView.Adapter<SendImageAdapter.AttachmentViewHolder> {

    private final List<AttachmentElement> attachmentsList = new ArrayList<>();

    public void addAttachment(AttachmentElement attachmentElement) {
        attachmentsList.add(attachmentElement);
        // The new item is always last, so only that index is announced. For example, after the
        // third add the size is 3 and row 2 is inserted.
        notifyItemInserted(attachmentsList.size() - 1);
    }

    public void clear() {
        attachmentsList.clear();
        // Every row goes at once, so the whole list is redrawn instead of announcing single
        // removals.
        notifyDataSetChanged();
    }

    /**
     * Returns the backing list itself, so changes made through it bypass the notify calls above.
     */
    public List<AttachmentElement> getAttachmentsList() {
        return attachmentsList;
    }

    @NonNull
    @Override
    public AttachmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AttachmentViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.attachment_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AttachmentViewHolder holder, int position) {
        // The row text is whatever ApiUtils.getFileName gives for the attachment's URI, looked up
        // again each time a row is bound.
        holder.name.setText(ApiUtils.getFileName(holder.itemView.getContext(),
                attachmentsList.get(position).getFileUri()));
    }

    @Override
    public int getItemCount() {
        return attachmentsList.size();
    }

    static class AttachmentViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        AttachmentViewHolder(View itemView) {
            super(itemView);
            // The root view of attachment_list_item must be a TextView, or this cast throws
            // ClassCastException.
            name = (TextView) itemView;
        }
    }
}
