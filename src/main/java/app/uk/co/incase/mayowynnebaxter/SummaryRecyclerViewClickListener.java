package app.uk.co.incase.mayowynnebaxter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// Click listener interface to control view interaction with recycler view items
public interface SummaryRecyclerViewClickListener {
    /**
     * The parent is passed so one listener can tell apart clicks coming from several lists.
     */
    void onItemClick(View view, int position, RecyclerView parent);
}
