/*
 * Logs the user in against the server, stores the returned token and credentials, and logs out
 * again. Login and logout share one single-thread executor, so they never overlap and finish in
 * the order they are called. A successful login first writes LOGIN_TOKEN to shared preferences,
 * where Documents reads it for authorized requests. It then replaces the credentials row that
 * getLoginCredentials observers watch, and last it resends any saved device token. A failed login
 * posts its reason to loginErrorsLiveData instead.
 */
package app.uk.co.incase.mayowynnebaxter.repositories;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.uk.co.incase.mayowynnebaxter.R;
import app.uk.co.incase.mayowynnebaxter.apimodel.Device.DeviceDto;
import app.uk.co.incase.mayowynnebaxter.apimodel.Login.LoginCredentialsDto;
import app.uk.co.incase.mayowynnebaxter.database.AppDatabase;
import app.uk.co.incase.mayowynnebaxter.networking.IncaseApiClient;
import app.uk.co.incase.mayowynnebaxter.networking.UsersApi;
import app.uk.co.incase.mayowynnebaxter.roommodel.CaseUpdate;
import app.uk.co.incase.mayowynnebaxter.roommodel.LoginCredentials;
import app.uk.co.incase.mayowynnebaxter.utilities.OrgIdentifier;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Response;

public class Users {

    public final static String TAG = "Users";
    MutableLiveData<String> message = new MutableLiveData<>();
    /**
     * Why the last login failed: the server's refusal or the connection error.
     */
    public MutableLiveData<String> loginErrorsLiveData = new MutableLiveData<>();
    Executor executor = Executors.newSingleThreadExecutor();
    AppDatabase db;
    Context context;
    LiveData<LoginCredentials> selectedMessage;
    private static volatile Users instance;

    private Users(Context context) {
        db = AppDatabase.getDatabase(context);
        this.context = context;
    }

    /**
     * Synchronized, so threads racing on the first call still share one instance; the context
     * passed on any later call is ignored.
     */
    public static synchronized Users getInstance(final Context context) {
        if (instance == null) {
            instance = new Users(context);
        }

        return instance;
    }

    /**
     * Returns the CaseUpdate row with this id as LiveData from the update table.
     */
    public LiveData<CaseUpdate> getMessageWithId(long id) {
        return db.updateDao().getUpdate(id);
    }

    /**
     * Returns at once. The outcome arrives later, either as the stored credentials on success or
     * through loginErrorsLiveData on failure.
     */
    public void logMeIn(final String email, final String password) {

        JsonObject jsonLoginObject = new JsonObject();
        jsonLoginObject.addProperty("email", email);
        jsonLoginObject.addProperty("password", password);

        // The organisation identifier is sent only when it holds more than whitespace; a blank one
        // leaves just email and password in the body.
        if (!OrgIdentifier.ORG_IDENTIFIER.trim().isEmpty()) {
            jsonLoginObject.addProperty("identifier", OrgIdentifier.ORG_IDENTIFIER);
        }

        // An unauthenticated client, because no token exists before login.
        final UsersApi usersApi = IncaseApiClient.getAnonymousInstance(false).getUsersApi();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Call<LoginCredentialsDto> call = usersApi.login(jsonLoginObject);
                try {
                    Response<LoginCredentialsDto> response = call.execute();
                    // Any status outside 2xx counts as a refusal, and observers receive its HTTP
                    // reason phrase.
                    if (response.isSuccessful()) {
                        saveUserCredentials(response.body());
                    } else {
                        Log.e(TAG, "login response error: " + response.message());
                        loginErrorsLiveData.postValue(response.message());
                    }
                } catch (IOException e) {
                    Log.e("Users repo", "logMeIn:run: ", e);
                    // Posted from the executor thread. The exception message can be null, in which
                    // case observers receive null.
                    loginErrorsLiveData.postValue(e.getMessage());
                }
            }


            private void saveUserCredentials(LoginCredentialsDto loginCredentialsDto) {

                LoginCredentials credentials = new LoginCredentials(loginCredentialsDto.id, loginCredentialsDto.email, loginCredentialsDto.token);

                // Every other call reads the token from the preferences; it is there before the
                // row that tells observers the user is logged in.
                context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                        .edit().putString("LOGIN_TOKEN", loginCredentialsDto.token).apply();
                // Clearing before inserting keeps at most one credentials row, so
                // getLoginCredentials reflects only the latest login.
                db.loginCredentialsDao().deleteAll();
                db.loginCredentialsDao().insert(credentials);
                // Passes the fresh token directly rather than reading it back from preferences.
                sendSavedDeviceToken(loginCredentialsDto.token);
            }

            /**
             * A device token given before anyone logged in was sent without a login; it is sent
             * again with this one.
             */
            private void sendSavedDeviceToken(String loginToken) {
                String firebaseToken = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                        .getString("FIREBASE_TOKEN", null);
                // With no saved device token there is nothing to resend.
                if (firebaseToken == null) {
                    return;
                }
                DeviceDto tokenDto = new DeviceDto("fcm", firebaseToken);
                try {
                    // Runs on the executor after the credentials are saved, so the device call
                    // cannot delay login observers. Only a connection error is logged here.
                    IncaseApiClient.getAuthorizedInstance(loginToken, true).getDevicesApi().sendDeviceToken(tokenDto).execute();
                } catch (IOException e) {
                    Log.d("FIREBASE_DEVICE_TOKEN", "ERROR: Device token not sent");
                }
            }

        });

    }

    /**
     * Updates on each login and logout, since both rewrite the credentials table.
     */
    public LiveData<LoginCredentials> getLoginCredentials() {
        return db.loginCredentialsDao().getLoginCredentials();
    }

    /**
     * Blocking; call it off the main thread. Null when logged out.
     */
    public LoginCredentials getLoginCredentialsSync() {
        return db.loginCredentialsDao().getLoginCredentialsSync();
    }

    public void logMeOut() {
        // Runs on the same executor as logMeIn, so a logout submitted after a login clears that
        // login's row and token.
        executor.execute(() -> {
            // Removes both the row and the token, so credential observers and later authorized
            // calls both see the logout.
            db.loginCredentialsDao().deleteAll();
            context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                    .edit().remove("LOGIN_TOKEN").apply();
        });
    }
}
