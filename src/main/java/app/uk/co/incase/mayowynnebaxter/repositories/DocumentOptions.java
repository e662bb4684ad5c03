/*
 * Gives the options stored for a document as LiveData from the app's Room database, through one
 * shared instance, so screens observe the rows and see changes without querying again.
 */
package app.uk.co.incase.mayowynnebaxter.repositories;

import android.content.Context;

import androidx.lifecycle.LiveData;

import app.uk.co.incase.mayowynnebaxter.database.AppDatabase;
import app.uk.co.incase.mayowynnebaxter.roommodel.DocumentOption;

import java.util.List;

/**
 * The options of documents, as the case sync stored them.
 */
public class DocumentOptions {
    /**
     * Created on the first getInstance call and reused after that; a context passed on any later
     * call is ignored.
     */
    private static volatile DocumentOptions instance;
    private final AppDatabase db;

    private DocumentOptions(Context context) {
        db = AppDatabase.getDatabase(context);
    }

    public static DocumentOptions getInstance(final Context context) {
        if (instance == null) {
            instance = new DocumentOptions(context);
        }
        return instance;
    }

    public LiveData<List<DocumentOption>> getOptionsForDocument(long documentId) {
        return db.documentDao().getOptionsForDocument(documentId);
    }
}
