/*
 * Mediates the login screen. Credentials and login errors come from the Users singleton as
 * LiveData, and logMeIn hands the entered email and password to that repository. The screen can
 * then ask the DeskDrawer singleton to refresh cases and case data. Init clears any earlier error
 * by posting null, so a returning screen starts without an old message.
 */
package app.uk.co.incase.mayowynnebaxter.viewmodels;

import android.app.Application;
import android.app.Dialog;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.uk.co.incase.mayowynnebaxter.repositories.DeskDrawer;
import app.uk.co.incase.mayowynnebaxter.repositories.Users;
import app.uk.co.incase.mayowynnebaxter.roommodel.LoginCredentials;

public class LoginViewModel extends AndroidViewModel {
    public MutableLiveData<String> loginAttemptErrors = new MutableLiveData<>();
    public LiveData<LoginCredentials> loginCredentials;
    Users users;
    public LoginViewModel(Application application) {
        super(application);
        this.users = Users.getInstance(application.getApplicationContext());
        loginCredentials = users.getLoginCredentials();
    }

    public void logMeIn(String email, String password) {
        users.logMeIn(email, password);
    }

    /**
     * This is the synchronous counterpart of loginCredentials: it returns the stored value
     * directly instead of through an observer.
     */
    public LoginCredentials getLoginCredentials() {
        return users.getLoginCredentialsSync();
    }

    /**
     * Returns the repository's shared LiveData, so errors posted by Users reach every observer of
     * it.
     */
    public MutableLiveData<String> getLoginAttemptErrors() {
        return users.loginErrorsLiveData;
    }

    public void init() {
        // PostValue schedules the null on the main thread instead of setting it at once, so this
        // can be called from any thread.
        users.loginErrorsLiveData.postValue(null);
    }

    public void refreshDataForCase() {
        DeskDrawer deskDrawer = DeskDrawer.getInstance(getApplication());
        deskDrawer.refreshCaseDataForUser(null);
    }

    /**
     * The dialog is passed through unchanged to the repository's case refresh.
     */
    public void refreshCasesForUser(Dialog dialog) {
        DeskDrawer deskDrawer = DeskDrawer.getInstance(getApplication());
        deskDrawer.refreshCasesForUser(dialog);
    }
}
