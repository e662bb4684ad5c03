/*
 * Exposes the processes of one case and, on request, the steps of one process. Init stores the
 * case id and binds processList. InitListOfSteps then binds stepsReadAt for a case and process
 * pair, so getReadAtActiveSteps returns null until that call. Both rely on processes, which init
 * creates.
 */
package app.uk.co.incase.mayowynnebaxter.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.uk.co.incase.mayowynnebaxter.repositories.Processes;
import app.uk.co.incase.mayowynnebaxter.repositories.Users;
import app.uk.co.incase.mayowynnebaxter.roommodel.Process;
import app.uk.co.incase.mayowynnebaxter.roommodel.Steps;

import java.util.List;

public class ProcessViewModel extends AndroidViewModel {
    private Processes processes;
    private LiveData<List<Process>> processList;
    public LiveData<List<Steps>> stepsReadAt;

    private Users users;
    /**
     * The value -1 means init has not stored a case id yet.
     */
    private long caseId = -1;


    public ProcessViewModel(@NonNull Application application) {
        super(application);


    }

    public void init(long caseId) {
        this.caseId = caseId;
        users = Users.getInstance(getApplication().getApplicationContext());
        processes = Processes.getInstance(getApplication().getApplicationContext());
        processList = processes.getCaseProcesses(caseId);
    }

    public boolean isInitialized() {
        return caseId > -1 || processes != null;
    }

    public LiveData<List<Process>> getProcessList() {
        return processList;
    }

    public LiveData<List<Steps>> getReadAtActiveSteps() {
        return stepsReadAt;
    }

    /**
     * Takes caseId explicitly instead of the stored field. Each call replaces stepsReadAt with new
     * LiveData, so observers must attach after it.
     */
    public void initListOfSteps(long caseId, long processId) {
        stepsReadAt = processes.getReadAtActiveSteps(caseId, processId);
    }

    public void logMeOut() {
        users.logMeOut();
    }
}
