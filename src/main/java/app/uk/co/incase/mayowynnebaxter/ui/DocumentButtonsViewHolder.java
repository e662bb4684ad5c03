package app.uk.co.incase.mayowynnebaxter.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.uk.co.incase.mayowynnebaxter.R;

/**
 * One row of document_button_list_item: a document or questionnaire of an update with what to do
 * next and a tick once it is done.
 */
public class DocumentButtonsViewHolder extends RecyclerView.ViewHolder {
    TextView filename;
    TextView actionTitle;
    ImageView completedIcon;
    ImageView icon;

    /**
     * The views are looked up once per holder, so binding a recycled row does not search the
     * layout again. Any id missing from the inflated row leaves its field null.
     */
    public DocumentButtonsViewHolder(View itemView) {
        super(itemView);
        filename = itemView.findViewById(R.id.document_filename);
        actionTitle = itemView.findViewById(R.id.document_action_title);
        completedIcon = itemView.findViewById(R.id.document_completed_icon);
        icon = itemView.findViewById(R.id.document_icon);
    }
}
