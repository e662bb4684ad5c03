/*
 * Holds the views of one updates list row, found once by id when the holder is made, so binding a
 * recycled row does not search the layout again.
 */
package app.uk.co.incase.mayowynnebaxter.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.uk.co.incase.mayowynnebaxter.R;

/**
 * One row of updates_list_item: the update's texts, its type icon and the read/unread border.
 */
public class UpdatesViewHolder extends RecyclerView.ViewHolder {
    /**
     * Package-private so adapters in this package can set them directly; each is null if the
     * inflated layout lacks its id.
     */
    TextView summary;
    TextView title;
    TextView createdAt;
    ImageView itemIcon;
    ImageView actioned;

    public UpdatesViewHolder(View itemView) {
        super(itemView);
        summary = itemView.findViewById(R.id.update_summary);
        title = itemView.findViewById(R.id.update_title);
        createdAt = itemView.findViewById(R.id.update_created_at);
        itemIcon = itemView.findViewById(R.id.update_item_icon);
        actioned = itemView.findViewById(R.id.update_actioned);
    }
}
