/*
 * Gives lazily built, shared access to one query: Room LiveData of the signatures for a document
 * id. Because getInstance is synchronized, concurrent first calls still build only one instance.
 */
package app.uk.co.incase.mayowynnebaxter.repositories;

import android.content.Context;

import androidx.lifecycle.LiveData;

import app.uk.co.incase.mayowynnebaxter.database.AppDatabase;
import app.uk.co.incase.mayowynnebaxter.roommodel.DocumentSignature;

import java.util.List;

public class Signatories {
    private static Signatories instance;
    AppDatabase db;

    public static synchronized Signatories getInstance(Context context) {
        if (instance == null) {
            instance = new Signatories(context);
        }
        return instance;
    }

    private Signatories(Context context) {
        db = AppDatabase.getDatabase(context);
    }

    public LiveData<List<DocumentSignature>> getSignatoriesForDocument(long id){
        return db.signatoriesDao().getSignatoriesForDocument(id);
    }
}
