package app.uk.co.incase.mayowynnebaxter.viewmodels;

import android.app.Application;
import android.app.Dialog;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.uk.co.incase.mayowynnebaxter.apimodel.videocall.VideoCallDto;
import app.uk.co.incase.mayowynnebaxter.repositories.DeskDrawer;
import app.uk.co.incase.mayowynnebaxter.repositories.Messaging;
import app.uk.co.incase.mayowynnebaxter.repositories.Processes;
import app.uk.co.incase.mayowynnebaxter.repositories.Users;
import app.uk.co.incase.mayowynnebaxter.roommodel.Case;
import app.uk.co.incase.mayowynnebaxter.roommodel.CaseUpdate;
import app.uk.co.incase.mayowynnebaxter.roommodel.Steps;
import app.uk.co.incase.mayowynnebaxter.videocall.VideoCallRepository;

import java.util.List;

import retrofit2.Response;

public class HomeViewModel extends AndroidViewModel {

    /**
     * These are three CaseUpdate lists, each bound in init to its own DeskDrawer query for the
     * same case.
     */
    public LiveData<List<CaseUpdate>> updates, todos, completed;
    public LiveData<Case> aCase;
    private LiveData<Integer> sumOfOutstandingUpdates;
    private LiveData<List<Steps>> allStepsForCase;
    private DeskDrawer drawer;
    private Processes processes;
    private Messaging messaging;
    private Users users;
    private VideoCallRepository videoCallRepository;

    public HomeViewModel(@NonNull Application application) {
        super(application);
        users = Users.getInstance(application.getApplicationContext());
        drawer = DeskDrawer.getInstance(application.getApplicationContext());
        processes = Processes.getInstance(application.getApplicationContext());
        messaging = Messaging.getInstance(application.getApplicationContext());
    }

    public void init(long chosenCase) {
        aCase = drawer.getCase(chosenCase);
        updates = drawer.getUpdatesForCase(chosenCase);
        todos = drawer.getTodosForCase(chosenCase);
        completed = drawer.getCompletedForCase(chosenCase);
        allStepsForCase = processes.getAllProcessStepsForCase(chosenCase);
        // The repository is asked to sum outstanding items across cases while leaving chosenCase
        // out of the total.
        sumOfOutstandingUpdates = drawer.getSumOfOutstandingCasesApartFromCurrentCase(chosenCase);
        videoCallRepository = new VideoCallRepository();
    }

    public LiveData<Integer> getSumOfOutstandingUpdates() {
        return sumOfOutstandingUpdates;
    }

    public boolean isInitialized() {
        return todos != null;
    }

    public void addSampleData() {
        drawer.addSampleData();
    }

    public void deleteAllData() {
        drawer.deleteAllData();
    }

    /**
     * The refreshes run in order: the case list without a dialog, then case data with the caller's
     * dialog, then process and messaging data for homeChosenCase. Only the case-data refresh
     * receives the dialog.
     */
    public void refreshCaseData(long homeChosenCase, Dialog dialog) {
        drawer.refreshCasesForUser(null);
        drawer.refreshCaseDataForUser(dialog);
        processes.refreshProcessForCase(homeChosenCase);
        messaging.refreshMessagingForCase(homeChosenCase, null);
    }

    public void logMeOut() {
        users.logMeOut();
    }

    public LiveData<List<Steps>> getAllProcessStepsForCase() {
        return allStepsForCase;
    }

    /**
     * Hands back the repository's LiveData of the Retrofit Response itself, so callers read the
     * HTTP status and body themselves.
     */
    public LiveData<Response<VideoCallDto>> joinVideoCall(String loginToken, long videoCallId) {
        return videoCallRepository.joinVideoCall(loginToken, videoCallId);
    }
}
