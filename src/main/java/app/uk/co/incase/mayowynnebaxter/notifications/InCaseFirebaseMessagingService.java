/*
 * Receives Firebase Cloud Messaging pushes and token refreshes. For each push, sendNotification
 * reads routing fields from the data payload and refreshes cached case data through the repository
 * singletons. It may also store a new selected case id in shared preferences, and it shows a
 * notification whose tap opens either the home screen or the case picker. For a new token, the
 * token is posted to the devices endpoint and saved under FIREBASE_TOKEN. questionnaireId and
 * completedAt are instance fields reset at the start of every push, so values from an earlier
 * message never carry over.
 */
package app.uk.co.incase.mayowynnebaxter.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.uk.co.incase.mayowynnebaxter.CaseSelectionActivity;
import app.uk.co.incase.mayowynnebaxter.HomeActivity;
import app.uk.co.incase.mayowynnebaxter.R;
import app.uk.co.incase.mayowynnebaxter.apimodel.Device.DeviceDto;
import app.uk.co.incase.mayowynnebaxter.networking.IncaseApiClient;
import app.uk.co.incase.mayowynnebaxter.repositories.DeskDrawer;
import app.uk.co.incase.mayowynnebaxter.repositories.Messaging;
import app.uk.co.incase.mayowynnebaxter.repositories.Processes;
import app.uk.co.incase.mayowynnebaxter.utilities.ApiUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InCaseFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "Firebase_MSG";
    /**
     * Payload values written by sendNotification; both are set back to their defaults before each
     * message is read.
     */
    private String questionnaireId = "0";
    private String completedAt = "";
    private JSONObject jsonObject = new JSONObject();

    /**
     * A push or a new token can start the process without the usual startup path, so the
     * environment values are set before anything calls the server.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ApiUtils.setEnvironmentSwitcherValues(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The notification is built from the data payload whether or not the push also carries a
        // notification block, whose title and body are only logged.
        sendNotification(remoteMessage);
        remoteMessage.getData();


        Log.d(TAG, "From: " + remoteMessage.getFrom());
    }

    /**
     * Create and show a notification built from the received FCM message.
     *
     * @param remoteMessage FCM message received.
     */
    private void sendNotification(RemoteMessage remoteMessage) {
        // Defaults for a payload that leaves a key out: type "document" routes to the home screen,
        // and "default" selects the system sound.
        String message = "";
        String type = "document";
        String soundstr = "default";
        String title = "InCase message";
        String id = "0";
        String case_id = "";

        questionnaireId = "0";
        completedAt = "";


        if (remoteMessage.getNotification() != null) {
            Log.d("SERVICE_DEBUG", String.valueOf(remoteMessage.getNotification().getBody()));
            Log.d("SERVICE_DEBUG", String.valueOf(remoteMessage.getNotification().getTitle()));
        }

        Map<String, String> data = remoteMessage.getData();

        if (data != null) {
            // Each key is taken only when present and non-empty; for example {"type": ""} leaves
            // type as "document".
            if(remoteMessage.getData().containsKey("id") && !remoteMessage.getData().get("id").equals("")){
                Log.d("SERVICE_DEBUG", remoteMessage.getData().get("id"));
                id = remoteMessage.getData().get("id");
            }

            if(remoteMessage.getData().containsKey("case_id") && !remoteMessage.getData().get("case_id").equals("")){
                Log.d("SERVICE_DEBUG", remoteMessage.getData().get("case_id"));
                case_id = remoteMessage.getData().get("case_id");
            }

            if(remoteMessage.getData().containsKey("type") && !remoteMessage.getData().get("type").equals("")){
                Log.d("SERVICE_DEBUG", remoteMessage.getData().get("type"));
                type = remoteMessage.getData().get("type");
            }

            if(remoteMessage.getData().containsKey("message") && !remoteMessage.getData().get("message").equals("")){
                Log.d("SERVICE_DEBUG", remoteMessage.getData().get("message"));
                message = remoteMessage.getData().get("message");
            }

            if(remoteMessage.getData().containsKey("title") && !remoteMessage.getData().get("title").equals("")){
                Log.d("SERVICE_DEBUG", remoteMessage.getData().get("title"));
                title = remoteMessage.getData().get("title");
            }

            if(remoteMessage.getData().containsKey("sound") && !remoteMessage.getData().get("sound").equals("")){
                Log.d("SERVICE_DEBUG", remoteMessage.getData().get("sound"));
                soundstr = remoteMessage.getData().get("sound");
            }

            if(remoteMessage.getData().containsKey("applicant_id") && !remoteMessage.getData().get("applicant_id").equals("")){
                Log.d("SERVICE_DEBUG", remoteMessage.getData().get("applicant_id"));
                String applicant_id = remoteMessage.getData().get("applicant_id");
            }

            if(remoteMessage.getData().containsKey("questionnaire_id") && !remoteMessage.getData().get("questionnaire_id").equals("")){
                Log.d("SERVICE_DEBUG", remoteMessage.getData().get("questionnaire_id"));
                questionnaireId = remoteMessage.getData().get("questionnaire_id");
            }

            if(remoteMessage.getData().containsKey("completed_at") && !remoteMessage.getData().get("completed_at").equals("")){
                Log.d("SERVICE_DEBUG", remoteMessage.getData().get("completed_at"));
                completedAt = remoteMessage.getData().get("completed_at");
            }

        }

        Intent intent;
        Log.d("SERVICE_DEBUG", "onMessageReceive");
        // Only the exact type "case" opens the case picker; every other type, including the
        // default, goes to the home screen for the selected case.
        if(!type.equals("case")) {
            SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            // The stored case id is read before the payload's case_id is written, so the refresh
            // below targets the previously selected case. Example: prefs hold 5 and the payload
            // sends 7, so case 5 is refreshed and then 7 is stored for the home screen.
            long caseId = sharedPreferences.getLong("SELECTED_CASE_ID", 0);

            // 0 is the fallback when no selection is stored, so nothing is refreshed until a case
            // has been chosen.
            if(caseId > 0) {
                ApiUtils.setEnvironmentSwitcherValues(this);
                DeskDrawer deskDrawer = DeskDrawer.getInstance(this);
                Messaging messagingForCurrentCase = Messaging.getInstance(this);
                Processes processesRepo = Processes.getInstance(this);
                deskDrawer.refreshCaseDataForUser(null);
                messagingForCurrentCase.refreshMessagingForCase(caseId, null);
                processesRepo.refreshProcessForCase(caseId);
            }

            if(!case_id.trim().isEmpty()){
                // case_id must be a decimal number; Long.valueOf throws NumberFormatException
                // otherwise.
                Long newCaseId = Long.valueOf(case_id);
                SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putLong("SELECTED_CASE_ID", newCaseId);
                editor.apply();
            }
            intent = new Intent(this, HomeActivity.class);
            // With CLEAR_TOP and SINGLE_TOP, a running HomeActivity is reused and receives the
            // intent through onNewIntent, and the activities above it are cleared, instead of a
            // second copy starting.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("updateType", type);
            intent.putExtra("id", id);
            intent.putExtra("requestCode", 924);
            // The questionnaire id extra is added only for id-check pushes; other types carry just
            // updateType, id and requestCode.
            if(type.equals("id-check")){
                intent.putExtra("questionnaire_id", questionnaireId);
            }
        }
        else{
            // A "case" push refreshes the user's case list and opens the case picker; the payload
            // case_id is not stored in this branch.
            DeskDrawer deskDrawer = DeskDrawer.getInstance(this);
            deskDrawer.refreshCasesForUser(null);
            intent = new Intent(this, CaseSelectionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("requestCode", 924);
        }

        // addNextIntentWithParentStack adds the parent activities declared in the manifest, so
        // Back from the opened screen walks up its parent chain instead of leaving the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(intent);
        // Every notification uses request code 924 with FLAG_UPDATE_CURRENT, so they share one
        // PendingIntent and each new push replaces its extras.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(
                924,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        String channelId = getString(R.string.default_notification_channel_id);

        Uri alertSound = null;

        // Only "default" uses the system sound; any other value names a sound in the raw resources.
        if(soundstr != null && soundstr.equals("default")){
            alertSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        else {
            String notificationSound = "raw/" + soundstr;
            alertSound = Uri.parse("android.resource://" + getPackageName() + "/" + notificationSound);
        }
        // Sound and priority set here apply below Android 8; from Android 8 on, the channel's
        // importance and sound are used instead.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                                R.mipmap.ic_launcher_foreground))
                        .setSmallIcon(R.drawable.notification_logo)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setAutoCancel(true)
                        .setSound(alertSound)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists keeps that channel's importance and
            // sound, so repeating this on every push does not reset it.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        long time = new Date().getTime();
        // Seconds since epoch, kept within int range
        int notificationId = (int) (time / 1000L % Integer.MAX_VALUE);
        // Example: 1,234,567,890,123 ms gives 1,234,567,890 s, which is below 2,147,483,647, so
        // that is the id. Two pushes in the same second share an id, and the later notification
        // replaces the earlier one.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token received");

        // The upload is enqueued and returns at once, so the token is saved locally before the
        // server has answered.
        sendRegistrationToServer(token);

        // Save the registration token to shared prefs
        saveRegistrationTokenToSharedPrefs(token);
    }

    private void saveRegistrationTokenToSharedPrefs(String token) {
        SharedPreferences sharedPref = this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // apply writes to disk asynchronously, but later reads of the same preferences see the new
        // value at once.
        editor.putString("FIREBASE_TOKEN", token);
        editor.apply();
    }

    private void sendRegistrationToServer(String token) {
        DeviceDto tokenDto = new DeviceDto("fcm", token);
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // When no login token is stored, the fallback string is still sent as the login token.
        String loginToken = sharedPreferences.getString("LOGIN_TOKEN", "DEFAULT!!!");
        // Retrofit calls onResponse for any HTTP reply, including error statuses, and onFailure
        // only for network or conversion errors. Both callbacks only log, and nothing is retried.
        IncaseApiClient.getAuthorizedInstance(loginToken, true).getDevicesApi().sendDeviceToken(tokenDto).enqueue(new Callback<DeviceDto>() {
            @Override
            public void onResponse(Call<DeviceDto> call, Response<DeviceDto> response) {
                Log.d("FIREBASE_DEVICE_TOKEN", "Device token has been sent sent");
            }

            @Override
            public void onFailure(Call<DeviceDto> call, Throwable t) {
                Log.d("FIREBASE_DEVICE_TOKEN", "ERROR: Device token not sent");
            }
        });
    }
}
