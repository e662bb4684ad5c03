/*
 * Keeps a local Room copy of a case's messages in step with the server. getCaseMessaging hands out
 * the stored messages as LiveData, and refreshMessagingForCase updates that store. The refresh
 * reads the login token from shared preferences, finds the newest creation time among the case's
 * synced messages, and asks the server only for messages after it. For each returned message it
 * either pushes the local read time back to the server, when the local copy was updated later, or
 * stores the message with its user and attachments. deleteAllData and refresh work run on one
 * shared single-thread executor, so they run one after another in the order submitted.
 */
package app.uk.co.incase.mayowynnebaxter.repositories;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.lifecycle.LiveData;

import app.uk.co.incase.mayowynnebaxter.R;
import app.uk.co.incase.mayowynnebaxter.apimodel.Messaging.MessagingAttachmentsDto;
import app.uk.co.incase.mayowynnebaxter.apimodel.Messaging.MessagingDto;
import app.uk.co.incase.mayowynnebaxter.apimodel.Messaging.MessagingUserDto;
import app.uk.co.incase.mayowynnebaxter.database.AppDatabase;
import app.uk.co.incase.mayowynnebaxter.networking.IncaseApiClient;
import app.uk.co.incase.mayowynnebaxter.networking.MessageApi;
import app.uk.co.incase.mayowynnebaxter.roommodel.Attachment;
import app.uk.co.incase.mayowynnebaxter.roommodel.Message;
import app.uk.co.incase.mayowynnebaxter.roommodel.MessagingUser;
import app.uk.co.incase.mayowynnebaxter.utilities.DateUtils;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Messaging {
    AppDatabase db;
    /**
     * One worker thread runs all database and network work in submission order, so a delete queued
     * before a refresh finishes before that refresh starts.
     */
    Executor executor = Executors.newSingleThreadExecutor();
    Context context;
    private static volatile Messaging instance;

    private Messaging(Context context) {
        db = AppDatabase.getDatabase(context);
        this.context = context;
    }

    /**
     * The context from the first call is kept for the life of the instance, and later calls return
     * that same instance.
     */
    public static Messaging getInstance(final Context context) {
        if (instance == null) {
            instance = new Messaging(context);
        }

        return instance;
    }

    public void deleteAllData() {
        executor.execute(() -> db.messageDao().deleteAll());
    }

    /**
     * Room delivers the case's rows as LiveData and pushes new results to observers when the
     * refresh inserts rows.
     */
    public LiveData<List<Message>> getCaseMessaging(long caseId) {
        return db.messageDao().getCaseMessages(caseId);
    }

    public void refreshMessagingForCase(long caseId, Dialog dialog) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // The token is read once per refresh, on the calling thread, before the work is queued.
        String storedToken = sharedPreferences.getString("LOGIN_TOKEN", "DEFAULT!!!");
        final MessageApi messageApi = IncaseApiClient.getAuthorizedInstance(storedToken, false).getMessagingApi();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<Message> syncCaseMessage = db.messageDao().getSyncCaseMessages(caseId);
                Date latestDateInCase = null;
                if (syncCaseMessage != null && syncCaseMessage.size() > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The list is checked as non-empty above, so get() always finds a value:
                        // created_at values of 10:00, 12:00 and 11:00 give 12:00.
                        latestDateInCase = syncCaseMessage.stream().map(Message::getCreated_at).max(Date::compareTo).get();
                    } else {
                        // The loop gives the same maximum as the stream path on older platforms.
                        latestDateInCase = syncCaseMessage.get(0).getCreated_at();
                        for (Message message : syncCaseMessage) {
                            if (message.getCreated_at().after(latestDateInCase)) {
                                latestDateInCase = message.getCreated_at();
                            }
                        }
                    }
                }
                Call<List<MessagingDto>> messages;
                // latestDateInCase stays null when the case has no synced messages, and that null
                // is passed to the API as it is.
                messages = messageApi.getMessages(caseId, latestDateInCase);
                try {
                    // execute() blocks the executor thread until the response arrives; Retrofit
                    // returns a null body for non-success responses.
                    List<MessagingDto> messagingDtoList = messages.execute().body();
                    // An empty or null body means nothing to save; the dialog is dismissed at once.
                    if (messagingDtoList != null && messagingDtoList.size() != 0) {
                        saveMessages(messagingDtoList);
                    } else if (dialog != null) {
                        dialog.dismiss();
                    }
                } catch (IOException e) {
                    // On a network failure nothing is saved and the dialog is dismissed.
                    Log.e("DeskDrawer", "refreshCaseDataForUser:run: ", e);
                    if (dialog != null)
                        dialog.dismiss();
                }
            }

            private void saveMessages(List<MessagingDto> messagingDto) {
                for (MessagingDto messageDto : messagingDto) {
                    Message message = new Message();

                    Message localMessage = db.messageDao().getSyncMessage(messageDto.getId());

                    // A stored message with the same updated_at as the server's is unchanged and
                    // is skipped entirely.
                    if (localMessage == null || !localMessage.getUpdated_at().equals(messageDto.getUpdated_at())) {
                        // Only a strictly later local updated_at sends data up. A missing local
                        // row or a later or equal server time falls to the insert branch.
                        if (localMessage != null && localMessage.getUpdated_at().after(messageDto.getUpdated_at())) {
                            // Local copy is newer: push its read state to the server
                            Date read_at = localMessage.getRead_at();
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("read_at", DateUtils.toISO8601UTC(read_at));

                            // The token is read again for each message that needs pushing.
                            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                            String storedToken = sharedPreferences.getString("LOGIN_TOKEN", "DEFAULTVALUE!!!");
                            final MessageApi api = IncaseApiClient.getAuthorizedInstance(storedToken, false).getMessagingApi();

                            Call<ResponseBody> messageUpdateCall = api.updateMessage(messageDto.getId(), jsonObject);

                            // The update runs asynchronously, and the loop does not wait for it
                            // before moving on.
                            messageUpdateCall.enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    response.isSuccessful();
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {

                                }
                            });

                        } else {
                            // A message without a user is stored with user id 0.
                            message = new Message(messageDto.getId(), messageDto.getSubject(), messageDto.getMessage(), messageDto.getSender_name(), messageDto.getUser() != null ? messageDto.getUser().getId() : 0, caseId, messageDto.getRead_at(), messageDto.getCreated_at(), messageDto.getUpdated_at());
                            db.messageDao().insert(message);

                            if (messageDto.getUser() != null) {
                                MessagingUserDto user = messageDto.getUser();
                                // The user row carries the message id so it can be joined back to
                                // its message.
                                MessagingUser messagingUser = new MessagingUser(user.getId(), user.getEmail(), user.getName(), user.getCreated_at(), user.getUpdated_at(), messageDto.getId());
                                db.messageDao().insert(messagingUser);
                            }

                            if (messageDto.getAttachments() != null) {
                                for (MessagingAttachmentsDto attachmentDto : messageDto.getAttachments()) {
                                    // Each attachment row is keyed to its message by the message
                                    // id.
                                    Attachment attachment = new Attachment(attachmentDto.getId(), attachmentDto.getType(), attachmentDto.getFilename(), messageDto.getId());
                                    db.messageDao().insert(attachment);
                                }
                            }
                        }
                    }
                }
                // The dialog stays up until every returned message has been handled, though pushed
                // updates may still be in flight.
                if (dialog != null)
                    dialog.dismiss();
            }
        });
    }
}
