/*
 * Declares the callbacks for summary screens: item clicks with a checked flag, pager lock, pager
 * page change, and sign-button enablement.
 */
package app.uk.co.incase.mayowynnebaxter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface SummaryFragmentListener {
    void onItemClick(View view, int position, RecyclerView parent, boolean checked);

    void onSwipeViewPagerLockedChange(boolean locked);
    void onViewPagerItemChange(int newCurrentItem);

    void onSignButtonEnabledChange(boolean enabled);
}
