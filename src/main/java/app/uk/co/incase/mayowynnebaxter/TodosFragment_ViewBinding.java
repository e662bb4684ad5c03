/*
 * Fills the fragment's four view fields from the inflated layout passed in as source, and sets
 * them back to null on unbind. There is no decor-view constructor, so the caller must supply the
 * fragment's own view. A second unbind throws.
 */
package app.uk.co.incase.mayowynnebaxter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TodosFragment_ViewBinding implements Unbinder {
    private TodosFragment target;

    public TodosFragment_ViewBinding(TodosFragment target, View source) {
        this.target = target;

        // A missing id or a view of another type throws here. The quoted name only labels that
        // error.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.frv_updates_list, "field 'recyclerView'", RecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_to_refresh_updates, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'emptyView'", LinearLayout.class);
        target.noDataImageView = Utils.findRequiredViewAsType(source, R.id.no_data_image_view, "field 'noDataImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        TodosFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling the target first makes any later unbind fail the check above instead of silently
        // repeating.
        this.target = null;

        target.recyclerView = null;
        target.swipeRefreshLayout = null;
        target.emptyView = null;
        target.noDataImageView = null;
    }
}
