package app.uk.co.incase.mayowynnebaxter.repositories;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.uk.co.incase.mayowynnebaxter.database.AppDatabase;
import app.uk.co.incase.mayowynnebaxter.roommodel.LoginCredentials;

/**
 * The login repository the view models use. Logging in and out and the credentials row are
 * Messages' work, so they are not written twice.
 */
public class Users {
    private static volatile Users instance;
    private final Messages messages;
    private final AppDatabase db;
    /**
     * Messages' login errors.
     */
    public MutableLiveData<String> loginErrorsLiveData;

    private Users(Context context) {
        messages = Messages.getInstance(context);
        db = AppDatabase.getDatabase(context);
        loginErrorsLiveData = messages.loginErrorsLiveData;
    }

    public static Users getInstance(final Context context) {
        if (instance == null) {
            instance = new Users(context);
        }
        return instance;
    }

    public void logMeIn(String email, String password) {
        messages.logMeIn(email, password);
    }

    public void logMeOut() {
        messages.logMeOut();
    }

    public LiveData<LoginCredentials> getLoginCredentials() {
        return messages.getCurrentLoginCredentials();
    }

    /**
     * Blocking; call it off the main thread. Null when logged out.
     */
    public LoginCredentials getLoginCredentialsSync() {
        return db.loginCredentialsDao().getLoginCredentialsSync();
    }
}
