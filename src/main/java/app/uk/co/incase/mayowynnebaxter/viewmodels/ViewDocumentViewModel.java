/*
 * Drives document viewing. It shares the Documents singleton's pdfFilePath LiveData for the screen
 * to observe, and asks that repository to retrieve, download or mark documents as read. The
 * activity given to setActivity is passed along on retrieval and download; until it is set, null
 * is passed. Init reads the stored login token from private preferences and builds an authorised
 * API client from which documentsApi is taken. CurrentDocumentId is remembered, so
 * markCurrentDocumentAsRead applies to the document last passed to setCurrentDocumentId.
 */
package app.uk.co.incase.mayowynnebaxter.viewmodels;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.uk.co.incase.mayowynnebaxter.R;
import app.uk.co.incase.mayowynnebaxter.networking.DocumentsApi;
import app.uk.co.incase.mayowynnebaxter.networking.IncaseApiClient;
import app.uk.co.incase.mayowynnebaxter.repositories.Documents;
import app.uk.co.incase.mayowynnebaxter.roommodel.Document;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ViewDocumentViewModel extends AndroidViewModel {
    public static String TAG = "ViewDocumentViewModel";
    public LiveData<Document> CurrentDocument;
    private long currentDocumentId;
    /**
     * This is the same object as Documents.pdfFilePath, since the constructor assigns the
     * reference. Values the repository sets therefore appear here.
     */
    public MutableLiveData<String> pdfFilePath;
    private Application application;
    private DocumentsApi documentsApi;
    Executor executor = Executors.newSingleThreadExecutor();
    private Activity activity;

    public ViewDocumentViewModel(@NonNull Application application) {
        super(application);
        this.application = application;
        Documents documents = Documents.getInstance(application.getApplicationContext());
        this.pdfFilePath = documents.pdfFilePath;
        // Logs, at debug level, the full stack trace of the code that created this instance.
        Log.d(TAG, "ViewDocumentViewModel: created by " + Log.getStackTraceString(new Throwable()));

    }


    /**
     * The id is stored before retrieval so markCurrentDocumentAsRead later targets it.
     * FromMessageView is passed through unchanged.
     */
    public void setCurrentDocumentId(long currentDocumentId, boolean fromMessageView) {
        this.currentDocumentId = currentDocumentId;
        Documents documents = Documents.getInstance(application.getApplicationContext());
        documents.retrieveDocument(this.currentDocumentId, activity, fromMessageView);
    }


    /**
     * Uses the argument directly and leaves the stored currentDocumentId as it was.
     */
    public void downloadAttachment(long currentDocumentId) {
        Documents documents = Documents.getInstance(application.getApplicationContext());
        documents.retrieveAttachedDocument(currentDocumentId, activity);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        // Opens the private preference file named by the preference_file_key string resource and
        // reads the token saved under LOGIN_TOKEN.
        SharedPreferences sharedPref = application.getSharedPreferences(application.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String loginToken = sharedPref.getString("LOGIN_TOKEN", "");
        IncaseApiClient incaseApiClient = IncaseApiClient.getAuthorizedInstance(loginToken, false);
        documentsApi = incaseApiClient.getDocumentsApi();

    }

    /**
     * Marks whichever id setCurrentDocumentId last stored.
     */
    public void markCurrentDocumentAsRead() {
        Documents documents = Documents.getInstance(application);
        documents.markAsRead(currentDocumentId);
    }

    public long getCurrentDocumentId() {
        return currentDocumentId;
    }
}
