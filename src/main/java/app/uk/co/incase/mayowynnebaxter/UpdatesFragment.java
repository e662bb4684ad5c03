/*
 * Shows the completed updates for the case whose id is stored in the app's private preferences, in
 * a pull-to-refresh list. onCreateView must bind the views first, then create and init the
 * HomeViewModel, then build the RecyclerView, because the adapter reads the view model and the
 * setup uses the bound views. The observer on viewModel.completed replaces the adapter's list and
 * keeps the scroll position across each change. A swipe starts a refresh of the case data on a
 * one-off background thread, showing a progress dialog.
 */
package app.uk.co.incase.mayowynnebaxter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.uk.co.incase.mayowynnebaxter.roommodel.CaseUpdate;
import app.uk.co.incase.mayowynnebaxter.ui.UpdatesViewAdapter;
import app.uk.co.incase.mayowynnebaxter.utilities.DialogUtils;
import app.uk.co.incase.mayowynnebaxter.utilities.SimpleColloquialTimeFormatting;
import app.uk.co.incase.mayowynnebaxter.viewmodels.HomeViewModel;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpdatesFragment extends Fragment implements UpdatesViewAdapter.OnItemSelected, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = UpdatesFragment.class.getSimpleName();
    @BindView(R.id.frv_updates_list)
    RecyclerView recyclerView;
    @BindView(R.id.swipe_to_refresh_updates)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.empty_view_text)
    TextView emptyViewText;
    @BindView(R.id.empty_view_text2)
    TextView emptyViewText2;
    @BindView(R.id.empty_layout)
    LinearLayout emptyView;
    @BindView(R.id.no_data_image_view)
    ImageView noDataImageView;
    SimpleColloquialTimeFormatting colloquialTimeFormatting;
    UpdatesViewAdapter updatesViewAdapter;
    HomeViewModel viewModel;
    List<CaseUpdate> updatesDtos = new ArrayList<>();
    /**
     * The list is cast to LinearLayoutManager, which initRecyclerView installs. Pull-to-refresh
     * stays enabled only while item 0 is fully visible. If item 3 is the first fully visible item,
     * or none is (position -1), the swipe layout is disabled and a downward drag scrolls the list
     * instead.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            boolean enabled = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition() == 0;
            swipeRefreshLayout.setEnabled(enabled);
        }
    };
    /**
     * Holds the layout manager's scroll state between the save and the restore around each list
     * replacement.
     */
    private Parcelable recyclerViewState;

    public UpdatesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home_rv_item, container, false);

        // Bind this fragment instance to ButterKnife
        ButterKnife.bind(this, view);

        // Must come after the bind call: both methods use bound views, and the RecyclerView setup
        // reads the view model created here.
        initViewModel();
        initRecyclerView();

        // Add the "empty view" text
        emptyViewText.setText(getString(R.string.nothing_completed_yet_text));
        // Blanks the second line so only the first message shows when the list is empty.
        emptyViewText2.setText("");

        colloquialTimeFormatting = new SimpleColloquialTimeFormatting(getContext());

        // Set up swipe-to-refresh
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.general_accent,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        return view;
    }


    /**
     * Scoped to this fragment by ViewModelProvider(this), so the instance survives configuration
     * changes but is separate from ones other fragments get from their own provider.
     */
    private void initViewModel() {
        // Instantiate the ViewModel
        viewModel = new ViewModelProvider(this).get(HomeViewModel.class);

        // Uses 0L when no SELECTED_CASE_ID has been saved.
        long selectedCaseId = getActivity().getApplicationContext().getSharedPreferences(getString(
                R.string.preference_file_key), Context.MODE_PRIVATE).getLong("SELECTED_CASE_ID", 0L);
        viewModel.init(selectedCaseId);
    }


    /**
     * The adapter starts with the current value of viewModel.updates. After that, only the
     * observer of viewModel.completed replaces its list.
     */
    private void initRecyclerView() {
        // Set up the RecyclerView
        updatesViewAdapter = new UpdatesViewAdapter(this, viewModel.updates.getValue(), getActivity().getApplicationContext());
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(updatesViewAdapter);

        //Disable item change animation
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Disable default item animations
        recyclerView.setItemAnimator(null);

        // Observe changes in the data
        viewModel.completed.observe(getViewLifecycleOwner(), caseUpdates -> {

            //save the ReyclerView state
            if (recyclerView.getLayoutManager() != null) {
                // Saved before the data swap, because notifyDataSetChanged would otherwise drop
                // the user back to the top.
                recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
            }

            recyclerView.removeAllViews();
            updatesViewAdapter.setUpdates(caseUpdates);
            // No finer change details are sent, so every visible item is rebound.
            updatesViewAdapter.notifyDataSetChanged();

            //restore recycler view at same position
            if (recyclerView.getLayoutManager() != null) {
                recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
            }

            //check if recycler view is empty
            if (updatesViewAdapter.getItemCount() < 2) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        });

        // Set up the empty view
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23 the theme-less getColor is used; from 23 on a null theme is passed.
            // SRC_ATOP tints only the drawable's non-transparent pixels.
            noDataImageView.getDrawable().setColorFilter(getResources().getColor(R.color.general_light_text), PorterDuff.Mode.SRC_ATOP);
        } else {
            noDataImageView.getDrawable().setColorFilter(getResources().getColor(R.color.general_light_text,
                    null), PorterDuff.Mode.SRC_ATOP);
        }

        // Set up the RecyclerView layout
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Set last. The observer fires only once the view lifecycle is started, after this method
        // returns, so its null checks find this manager in place.
        recyclerView.setLayoutManager(layoutManager);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void itemSelected(int position) {

    }


    @Override
    public void onRefresh() {
        loadRecyclerViewData();
    }

    /**
     * The dialog is created on the UI thread before the work starts and is passed to
     * refreshCaseData along with the case id.
     */
    private void loadRecyclerViewData() {
        // Running a status dialog on the UI thread
        String progressMessage = getResources().getString(R.string.loading_data);
        final Dialog dialog = DialogUtils.setProgressDialog(getContext(), progressMessage);

        long selectedCaseId = getActivity().getApplicationContext().getSharedPreferences(getString(
                R.string.preference_file_key), Context.MODE_PRIVATE).getLong("SELECTED_CASE_ID", 0L);
        // A new executor is made for each refresh, so overlapping swipes can run refreshes in
        // parallel.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            // Refresh the data
            viewModel.refreshCaseData(selectedCaseId, dialog);
        });
        // Accepts no more tasks but lets the submitted refresh finish, after which its thread
        // ends.
        executorService.shutdown();
        // Stops the swipe spinner at once, without waiting for the background refresh.
        swipeRefreshLayout.setRefreshing(false);
    }
}
