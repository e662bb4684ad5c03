/*
 * Backs a case-picking screen. It exposes the case list from the DeskDrawer singleton as LiveData
 * and forwards refresh requests to the DeskDrawer, Processes and Messaging singletons, each
 * obtained from the application context. Results reach the screen through LiveData, never through
 * return values.
 */
package app.uk.co.incase.mayowynnebaxter.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.uk.co.incase.mayowynnebaxter.repositories.DeskDrawer;
import app.uk.co.incase.mayowynnebaxter.repositories.Messaging;
import app.uk.co.incase.mayowynnebaxter.repositories.Processes;
import app.uk.co.incase.mayowynnebaxter.roommodel.Case;

import java.util.List;

public class CaseSelectionViewModel extends AndroidViewModel {
    private DeskDrawer deskDrawer;
    private Application application;
    public CaseSelectionViewModel(@NonNull Application application) {
        super(application);
        this.application = application;
        deskDrawer = DeskDrawer.getInstance(getApplication());

    }

    public void init() {

    }

    /**
     * Passes null as the dialog argument, so no dialog is handed to the repository for this
     * refresh.
     */
    public void refreshDataForCase() {
        deskDrawer.refreshCaseDataForUser(null);
    }

    public LiveData<List<Case>> getCaseList() {
        return deskDrawer.getAllCases();
    }

    /**
     * Process data is refreshed before messaging. Both calls use the same case id, and messaging
     * receives null in place of a dialog.
     */
    public void initDataForCase(long activeCaseId) {
        final Processes processes = Processes.getInstance(application.getApplicationContext());
        final Messaging messaging = Messaging.getInstance(application.getApplicationContext());
        processes.refreshProcessForCase(activeCaseId);
        messaging.refreshMessagingForCase(activeCaseId, null);
    }
}
