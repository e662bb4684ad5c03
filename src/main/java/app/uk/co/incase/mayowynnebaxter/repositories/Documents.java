/*
 * Reads the documents of a case update from Room and fetches document or attachment files from the
 * server into the app's files directory. Downloads and read stamps run one at a time, in call
 * order, on a single-thread executor. Each request uses a client built from the LOGIN_TOKEN
 * preference that Users writes at login.
 */
package app.uk.co.incase.mayowynnebaxter.repositories;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.uk.co.incase.mayowynnebaxter.R;
import app.uk.co.incase.mayowynnebaxter.database.AppDatabase;
import app.uk.co.incase.mayowynnebaxter.networking.IncaseApiClient;
import app.uk.co.incase.mayowynnebaxter.roommodel.Document;
import app.uk.co.incase.mayowynnebaxter.utilities.DateUtils;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Documents of updates and files attached to messages. A downloaded file is kept in the app's
 * storage and its path is posted to pdfFilePath.
 */
public class Documents {
    private static volatile Documents instance;
    private final AppDatabase db;
    private final Context context;
    private final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Posted from the executor thread and delivered to observers on the main thread. If two
     * downloads finish before delivery, only the later path may reach observers.
     */
    public MutableLiveData<String> pdfFilePath = new MutableLiveData<>();

    private Documents(Context context) {
        db = AppDatabase.getDatabase(context);
        this.context = context;
    }

    public static Documents getInstance(final Context context) {
        if (instance == null) {
            instance = new Documents(context);
        }
        return instance;
    }

    public LiveData<List<Document>> getDocumentsForUpdate(long updateId) {
        return db.documentDao().getDocumentsForUpdate(updateId);
    }

    /**
     * Saves the file as document_<id>.pdf, so document 42 becomes document_42.pdf. The request is
     * built on the caller's thread with the token stored at the moment of this call.
     */
    public void retrieveDocument(long documentId, Activity activity, boolean fromMessageView) {
        download(client().getDocumentsApi().getDocument(documentId), "document_" + documentId + ".pdf");
    }

    /**
     * The attachment_ prefix keeps attachment 42 apart from document 42 in the same directory.
     */
    public void retrieveAttachedDocument(long attachmentId, Activity activity) {
        download(client().getMessagingApi().getAttachment(attachmentId), "attachment_" + attachmentId + ".pdf");
    }

    /**
     * Stamps the document read now, here and on the server.
     */
    public void markAsRead(long documentId) {
        Date now = new Date();
        JsonObject document = new JsonObject();
        document.addProperty("read_at", DateUtils.toISO8601UTC(now));
        Call<ResponseBody> call = client().getDocumentsApi().updateDocument(documentId, document);
        executor.execute(() -> {
            // The local row is stamped before the server call, so the read time shows in the app
            // even when the network call then fails. Both sides get the same instant, in
            // milliseconds here and as an ISO 8601 UTC string on the server.
            db.documentDao().updateReadAt(now.getTime(), documentId);
            try {
                call.execute();
            } catch (IOException e) {
                Timber.e(e);
            }
        });
    }

    /**
     * Reads the token on every call, so requests made after a new login carry that login's token.
     */
    private IncaseApiClient client() {
        String token = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getString("LOGIN_TOKEN", "DEFAULTVALUE!!!");
        return IncaseApiClient.getAuthorizedInstance(token, false);
    }

    private void download(Call<ResponseBody> call, String fileName) {
        executor.execute(() -> {
            try {
                Response<ResponseBody> response = call.execute();
                // A response outside the 2xx range posts nothing, so pdfFilePath keeps its
                // previous value.
                if (!response.isSuccessful()) {
                    Timber.e("Download failed: %d", response.code());
                    return;
                }
                File file = new File(context.getFilesDir(), fileName);
                try (InputStream in = response.body().byteStream()) {
                    // Replaces any earlier copy, so fetching the same document again overwrites
                    // the file. The try block closes the body stream even when copying fails.
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                pdfFilePath.postValue(file.getAbsolutePath());
            } catch (IOException e) {
                Timber.e(e);
            }
        });
    }
}
