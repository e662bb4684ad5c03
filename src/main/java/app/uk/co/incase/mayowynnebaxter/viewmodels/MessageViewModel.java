/*
 * Shows a single case update with its documents and any video call. The constructor does nothing.
 * Init obtains the DeskDrawer and Documents singletons and a time formatter, and binds the
 * video-call LiveData to the id. Then setMessageId stores the id, and refresh binds the message
 * and its document bundle to it. Every repository-backed field stays null until init runs.
 */
package app.uk.co.incase.mayowynnebaxter.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.uk.co.incase.mayowynnebaxter.repositories.DeskDrawer;
import app.uk.co.incase.mayowynnebaxter.repositories.Documents;
import app.uk.co.incase.mayowynnebaxter.roommodel.Case;
import app.uk.co.incase.mayowynnebaxter.roommodel.CaseUpdate;
import app.uk.co.incase.mayowynnebaxter.roommodel.Document;
import app.uk.co.incase.mayowynnebaxter.roommodel.VideoCall;
import app.uk.co.incase.mayowynnebaxter.utilities.SimpleColloquialTimeFormatting;

import java.util.Date;
import java.util.List;

public class MessageViewModel extends AndroidViewModel {

    private DeskDrawer deskDrawer;
    private long messageId;
    private Documents documents;
    public LiveData<Case> selectedCase;
    public LiveData<CaseUpdate> selectedMessage;
    public LiveData<List<Document>> documentBundle;
    private LiveData<List<VideoCall>> videoCallLiveData;

    public SimpleColloquialTimeFormatting timeFormatting;

    public MessageViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Either condition counts: a positive messageId or a non-null deskDrawer, both of which init
     * sets.
     */
    public boolean isInitialized() {
        return messageId > 0 || deskDrawer != null;
    }

    public void init(long id) {
        deskDrawer = DeskDrawer.getInstance(getApplication().getApplicationContext());
        documents = Documents.getInstance(getApplication().getApplicationContext());
        timeFormatting = new SimpleColloquialTimeFormatting(getApplication().getApplicationContext());
        videoCallLiveData = deskDrawer.getVideoCallForUpdate(id);
        setMessageId(id);
    }

    /**
     * Refresh replaces selectedMessage and documentBundle with new LiveData objects. Observers
     * attached to the old objects must subscribe again after the id changes.
     */
    public void setMessageId(long messageId) {
        this.messageId = messageId;
        refresh();
    }

    /**
     * Needs init first, since timeFormatting is created there. The date is handed to its
     * niceTimeSince.
     */
    public String tidyDate(Date date) {
        return timeFormatting.niceTimeSince(date);
    }


    /**
     * Reads deskDrawer and documents, so it works only after init has assigned them.
     */
    public void refresh() {
        selectedMessage = deskDrawer.getUpdate(messageId);
        documentBundle = documents.getDocumentsForUpdate(messageId);
    }

    public LiveData<List<VideoCall>> getVideoCallListLiveData() {
        return videoCallLiveData;
    }
}
