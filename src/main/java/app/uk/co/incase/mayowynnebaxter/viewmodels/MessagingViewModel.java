/*
 * Exposes the message list for one case. Init stores the case id, obtains the Users and Messaging
 * singletons, and binds messageList to that case. Before init, caseId is -1 and both repositories
 * are null. RefreshMessagingForCase and logMeOut forward to the repositories, so they rely on init
 * having run.
 */
package app.uk.co.incase.mayowynnebaxter.viewmodels;

import android.app.Application;
import android.app.Dialog;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.uk.co.incase.mayowynnebaxter.repositories.Messaging;
import app.uk.co.incase.mayowynnebaxter.repositories.Users;
import app.uk.co.incase.mayowynnebaxter.roommodel.Message;

import java.util.List;

public class MessagingViewModel extends AndroidViewModel {
    private Messaging messaging;
    private LiveData<List<Message>> messageList;
    Users users;
    /**
     * The value -1 means no case id has been stored yet, and isInitialized compares against it.
     */
    private long caseId = -1;

    public MessagingViewModel(@NonNull Application application) {
        super(application);
    }

    public boolean isInitialized() {
        return caseId > -1 || messaging != null;
    }

    public void init(long id) {
        this.caseId = id;
        users = Users.getInstance(getApplication().getApplicationContext());
        messaging = Messaging.getInstance(getApplication().getApplicationContext());
        messageList = messaging.getCaseMessaging(caseId);
    }

    public LiveData<List<Message>> getMessageList() {
        return messageList;
    }


    public void logMeOut() {
        users.logMeOut();
    }

    /**
     * Takes its own case id instead of the stored caseId, and passes the dialog through to the
     * repository.
     */
    public void refreshMessagingForCase(long activeCaseId, Dialog dialog) {
        messaging.refreshMessagingForCase(activeCaseId, dialog);
    }
}
