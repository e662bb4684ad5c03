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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.uk.co.incase.mayowynnebaxter.database.AppDatabase;
import app.uk.co.incase.mayowynnebaxter.roommodel.CaseUpdate;
import app.uk.co.incase.mayowynnebaxter.ui.TodosViewAdapter;
import app.uk.co.incase.mayowynnebaxter.utilities.DialogUtils;
import app.uk.co.incase.mayowynnebaxter.utilities.SimpleColloquialTimeFormatting;
import app.uk.co.incase.mayowynnebaxter.viewmodels.HomeViewModel;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lists the selected case's to-do updates and marks each one completed in the database once all
 * its required actions are done.
 */
public class TodosFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * This tag is taken from UpdatesFragment, not from this class.
     */
    private static final String TAG = UpdatesFragment.class.getSimpleName();

    @BindView(R.id.frv_updates_list)
    RecyclerView recyclerView;
    @BindView(R.id.swipe_to_refresh_updates)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.empty_layout)
    LinearLayout emptyView;
    @BindView(R.id.no_data_image_view)
    ImageView noDataImageView;
    /**
     * Swipe-to-refresh is only enabled while the first row is completely visible, so scrolling
     * back up the list does not start a refresh.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            boolean enabled = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition() == 0;
            swipeRefreshLayout.setEnabled(enabled);
        }
    };
    private Parcelable recyclerViewState;
    private HomeViewModel viewModel;
    private TodosViewAdapter todosViewAdapter;
    /**
     * Runs the completion counts off the main thread. It is a single thread, so each update's task
     * finishes before the next one starts and the shared counters below stay consistent.
     */
    private final ExecutorService todosExecutor = Executors.newSingleThreadExecutor();
    /**
     * These counters are shared fields written from the worker thread for each update in turn.
     */
    long numberOfDocumentsForUpdate;
    long numberOfReadDocumentForUpdate;
    long requiredNumberOfSignaturesForUpdate;
    long numberOfSignaturesCompletedForUpdate;
    long numberOfRequiredWitnessSignaturesForUpdate;
    long numberOfCompletedWitnessSignaturesForUpdate;
    long numberOfQuestionnairesForUpdate;
    long numberOfCompletedQuestionnaires;
    long countVideoCallsForUpdate;
    long countEndedVideoCallsForUpdate;

    public TodosFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	
	// Instantiate the ViewModel
	viewModel = new ViewModelProvider(this).get(HomeViewModel.class);
	// When no case has been chosen, the id falls back to 0.
	long selectedCaseId = getActivity().getApplicationContext().getSharedPreferences(getString(
		R.string.preference_file_key), Context.MODE_PRIVATE).getLong("SELECTED_CASE_ID", 0L);
	viewModel.init(selectedCaseId);
	
	AppDatabase database = AppDatabase.getDatabase(getActivity().getApplicationContext());
	
	// Set up the RecyclerView
	todosViewAdapter = new
		TodosViewAdapter(this, viewModel.todos.getValue(), getActivity().getApplicationContext());
	// This runs after onCreateView, so the bound recyclerView and its layout manager already
	// exist.
	recyclerView.addOnScrollListener(scrollListener);
	recyclerView.setAdapter(todosViewAdapter);
	
	// Observe changes in the data
	viewModel.todos.observe(getViewLifecycleOwner(), new Observer<List<CaseUpdate>>() {
	    @Override
	    public void onChanged(List<CaseUpdate> caseUpdates) {
		// Each update's database counts are queued on the fragment's worker thread; the list is
		// shown without waiting for them, and a completion arrives as a new list.
		for (CaseUpdate update : caseUpdates) {
		    todosExecutor.execute(new Runnable() {
			@Override
			public void run() {
			    long updateId = update.getId();
			    String typeOfUpdate = update.getType();
			    
			    // Counter for number of documents for update
			    numberOfDocumentsForUpdate =
				    database.documentDao().countNumberOfDocumentsForUpdate(updateId);
			    
			    // Counter for number of documents for update that have been read
			    numberOfReadDocumentForUpdate =
				    database.documentDao().countNumberOfReadDocumentsForUpdate(updateId);
			    
			    // Get list of required signatures for this update
			    requiredNumberOfSignaturesForUpdate =
				    database.documentDao().countRequiredSignaturesNumberForUpdate(updateId);
			    
			    // Counter for number of required signatures that have been completed
			    numberOfSignaturesCompletedForUpdate =
				    database.documentDao().countSignaturesCompletedForUpdate(updateId);
			    
			    // Get list of required witness signatures for this update
			    numberOfRequiredWitnessSignaturesForUpdate =
				    database.witnessDao().countRequiredWitnessSignaturesNumberForUpdate(updateId);
			    
			    // Counter for number of required witness signatures that have been completed
			    numberOfCompletedWitnessSignaturesForUpdate =
				    database.witnessDao().countWitnessCompletedSignaturesForUpdate(updateId);
			    
			    // Counter for number of required videocalls for this update
			    countVideoCallsForUpdate =
				    database.videoCallDao().countVideoCallsForUpdate(updateId);
			    
			    // Counter for number of ended videocalls for this update
			    countEndedVideoCallsForUpdate =
				    database.videoCallDao().countEndedVideoCalls(updateId);
			    
			    // Query the signature count again when it came back as zero
			    if (requiredNumberOfSignaturesForUpdate == 0) {
				// This repeats the same query once more when it returned zero; the result is kept
				// only from this second call.
				requiredNumberOfSignaturesForUpdate =
					database.documentDao().countRequiredSignaturesNumberForUpdate(updateId);
			    }
			    long totalNumberOfRequiredSignatures =
				    requiredNumberOfSignaturesForUpdate + numberOfRequiredWitnessSignaturesForUpdate;
			    long totalNumberOfCompletedSignatures =
				    numberOfSignaturesCompletedForUpdate + numberOfCompletedWitnessSignaturesForUpdate;
			    
			    // Counter for number of required questionnaires for this update
			    numberOfQuestionnairesForUpdate =
				    database.questionnairesDao().countNumberOfQuestionnairesForUpdate(updateId);
			    
			    // Counter for number of questionnaires for this update that are completed
			    numberOfCompletedQuestionnaires =
				    database.questionnairesDao().countCompletedQuestionnairesForUpdate(updateId);
			    
			    // Query the questionnaire counts again when they came back as zero
			    if (numberOfQuestionnairesForUpdate == 0) {
				numberOfQuestionnairesForUpdate =
					database.questionnairesDao().countNumberOfQuestionnairesForUpdate(updateId);
				
				numberOfCompletedQuestionnaires =
					database.questionnairesDao().countCompletedQuestionnairesForUpdate(updateId);
			    }
			    
			    boolean allRequiredActionsComplete;
			    // Video-call updates look only at the call counts: the update counts as complete
			    // when every call has ended, including when there are no calls at all (0 == 0).
			    if (typeOfUpdate.equals("videocall")) {
				allRequiredActionsComplete =
					countVideoCallsForUpdate == countEndedVideoCallsForUpdate;
			    } else {
				// Check if number of documents requiring signatures is equal to the number that have been completed
				boolean signaturesComplete = (totalNumberOfRequiredSignatures == 0) ||
					(totalNumberOfRequiredSignatures > 0 &&
						totalNumberOfRequiredSignatures == totalNumberOfCompletedSignatures);
				// A count of zero means "nothing required" and counts as complete; for example 3
				// questionnaires with 3 completed is complete, while 3 with 2 is not.
				boolean questionnairesComplete = (numberOfQuestionnairesForUpdate == 0) ||
					(numberOfQuestionnairesForUpdate > 0 &&
						numberOfQuestionnairesForUpdate == numberOfCompletedQuestionnaires);
				// Documents count as complete if there are none, if all of them have been read, or
				// if signatures are required and all are done.
				boolean documentsComplete = (numberOfDocumentsForUpdate == 0) ||
					numberOfReadDocumentForUpdate == numberOfDocumentsForUpdate ||
					(numberOfDocumentsForUpdate > 0 &&
						totalNumberOfRequiredSignatures > 0 &&
						totalNumberOfRequiredSignatures == totalNumberOfCompletedSignatures);
				
				allRequiredActionsComplete = signaturesComplete && questionnairesComplete && documentsComplete;
			    }
			    
			    if (allRequiredActionsComplete) {
				// Mark the update as to-do completed at the current time
				Date now = new Date();
				// This stores the current time in epoch milliseconds as the to-do completion time.
				database.updateDao().updateToDoAndCompleted(now.getTime(), updateId);
			    }
			}
			
		    });
		}
		
		if (recyclerView.getLayoutManager() != null) {
		    // The scroll position is saved before the data is replaced and restored afterwards, so
		    // a refresh does not jump back to the top.
		    recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
		}
		
		recyclerView.removeAllViews();
		todosViewAdapter.setUpdates(caseUpdates);
		todosViewAdapter.notifyDataSetChanged();
		if (recyclerView.getLayoutManager() != null) {
		    recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
		}
		
		// With fewer than 2 items the empty view is shown, so a list holding a single item also
		// shows it.
		if (todosViewAdapter.getItemCount() < 2) {
		    emptyView.setVisibility(View.VISIBLE);
		} else {
		    emptyView.setVisibility(View.GONE);
		}
	    }
	});
	
	// Set up the empty view
	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
	    // Below API 23, getColor takes no theme argument.
	    noDataImageView.getDrawable().setColorFilter(getResources().getColor(R.color.general_light_text), PorterDuff.Mode.SRC_ATOP);
	} else {
	    noDataImageView.getDrawable().setColorFilter(getResources().getColor(R.color.general_light_text,
		    null), PorterDuff.Mode.SRC_ATOP);
	}
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
	
	View view = inflater.inflate(R.layout.fragment_home_rv_item, container, false);
	
	// Bind this fragment instance to ButterKnife
	ButterKnife.bind(this, view);
	
	// Set up the RecyclerView layout
	LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
	recyclerView.setLayoutManager(layoutManager);
	
	((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
	recyclerView.setItemAnimator(null);
	
	// The instance is not kept; only its constructor runs.
	new SimpleColloquialTimeFormatting(getContext());
	
	// Set up swipe-to-refresh
	swipeRefreshLayout.setOnRefreshListener(this);
	swipeRefreshLayout.setColorSchemeResources(R.color.general_accent,
		android.R.color.holo_green_dark,
		android.R.color.holo_orange_dark,
		android.R.color.holo_blue_dark);
	
	return view;
    }


    /**
     * This has an empty body and changes nothing.
     */
    public void updateViewWith(List<CaseUpdate> caseUpdateList) {

    }


    public TodosViewAdapter createAdapter(List<CaseUpdate> caseUpdateList) {
	return new TodosViewAdapter(this, caseUpdateList, getActivity().getApplicationContext());
    }


    public RecyclerView getRecyclerView() {
	return recyclerView;
    }


    public void setTodosViewAdapter(TodosViewAdapter todosViewAdapter) {
	this.todosViewAdapter = todosViewAdapter;
    }


    @Override
    public void onDestroy() {
	super.onDestroy();
	todosExecutor.shutdown();
    }

    @Override
    public void onDestroyView() {
	super.onDestroyView();
    }

    @Override
    public void onRefresh() {
	loadRecyclerViewData();
    }

    private void loadRecyclerViewData() {
	// Running a status dialog on the UI thread
	String progressMessage = getResources().getString(R.string.loading_data);
	// The dialog is handed to the view model, which dismisses it; the refresh indicator is stopped
	// right away, without waiting for the load to finish.
	final Dialog dialog = DialogUtils.setProgressDialog(getContext(), progressMessage);
	
	long selectedCaseId = getActivity().getApplicationContext().getSharedPreferences(getString(
		R.string.preference_file_key), Context.MODE_PRIVATE).getLong("SELECTED_CASE_ID", 0L);
	ExecutorService executorService = Executors.newSingleThreadExecutor();
	executorService.execute(() -> {
	    
	    // Refresh the data
	    viewModel.refreshCaseData(selectedCaseId, dialog);
	});
	// Shutting down lets the queued task finish and then releases the thread; nothing waits for it
	// here.
	executorService.shutdown();
	swipeRefreshLayout.setRefreshing(false);
    }
}
