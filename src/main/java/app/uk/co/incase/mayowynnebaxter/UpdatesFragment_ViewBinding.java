/*
 * Assigns six required views, including both empty-view texts, to the fragment's fields from the
 * source view. Unbind sets the fields back to null. The fragment must pass its inflated layout as
 * source. Unbind runs once; a later call throws.
 */
package app.uk.co.incase.mayowynnebaxter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class UpdatesFragment_ViewBinding implements Unbinder {
    private UpdatesFragment target;

    public UpdatesFragment_ViewBinding(UpdatesFragment target, View source) {
        this.target = target;

        // Each call throws when the id is absent or the view has the wrong class. The quoted name
        // appears in that message.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.frv_updates_list, "field 'recyclerView'", RecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_to_refresh_updates, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.emptyViewText = Utils.findRequiredViewAsType(source, R.id.empty_view_text, "field 'emptyViewText'", TextView.class);
        target.emptyViewText2 = Utils.findRequiredViewAsType(source, R.id.empty_view_text2, "field 'emptyViewText2'", TextView.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'emptyView'", LinearLayout.class);
        target.noDataImageView = Utils.findRequiredViewAsType(source, R.id.no_data_image_view, "field 'noDataImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        UpdatesFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target before the fields means a second unbind reaches the exception above
        // rather than repeating.
        this.target = null;

        target.recyclerView = null;
        target.swipeRefreshLayout = null;
        target.emptyViewText = null;
        target.emptyViewText2 = null;
        target.emptyView = null;
        target.noDataImageView = null;
    }
}
