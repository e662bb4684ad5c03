/*
 * Saves questionnaire answers to the Room database, sends them to the server, and uploads the
 * attachments for a question. The three answer methods each write the new answer or completion
 * time locally. They then build a body shaped like {"name":…,"questions":[…],"updated_at":…},
 * store it as the questionnaire's record, and send it in a blocking Retrofit call. On the UI
 * thread of the Activity last given to getInstance(Activity), they hide the progress bar and
 * re-enable Next. The static attachment path uploads, as multipart, only the files whose names are
 * not yet stored, saves the records the server returns, and reports through a
 * SendAttachmentListener. Its database work runs on executors it waits on, with results passed
 * back through static fields, so every public save or upload blocks and belongs off the main
 * thread.
 */
package app.uk.co.incase.mayowynnebaxter.repositories;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.LiveData;

import app.uk.co.incase.mayowynnebaxter.AttachmentElement;
import app.uk.co.incase.mayowynnebaxter.HomeActivity;
import app.uk.co.incase.mayowynnebaxter.MessageActivity;
import app.uk.co.incase.mayowynnebaxter.R;
import app.uk.co.incase.mayowynnebaxter.SendImageAdapter;
import app.uk.co.incase.mayowynnebaxter.database.AppDatabase;
import app.uk.co.incase.mayowynnebaxter.networking.IncaseApiClient;
import app.uk.co.incase.mayowynnebaxter.networking.QuestionnaireApi;
import app.uk.co.incase.mayowynnebaxter.roommodel.Question;
import app.uk.co.incase.mayowynnebaxter.roommodel.QuestionnaireAttachments;
import app.uk.co.incase.mayowynnebaxter.roommodel.QuestionnaireSignature;
import app.uk.co.incase.mayowynnebaxter.ui.questiontypes.SendAttachmentListener;
import app.uk.co.incase.mayowynnebaxter.utilities.ApiUtils;
import app.uk.co.incase.mayowynnebaxter.utilities.DateUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

public class Questionnaires {
    /**
     * There is one shared instance. Each getInstance(Activity) call hands it that Activity, so
     * preferences and dialogs use the calling screen rather than one already destroyed.
     */
    private static volatile Questionnaires instance;
    /**
     * Set only by the Context constructor; none of the methods shown read it.
     */
    private Context context;
    /**
     * Replaced on every getInstance(Activity) call; used to read the login token, post UI updates
     * and show the refusal dialog.
     */
    private Activity activity;
    /**
     * Stays null when the constructor is given null, in which case every database call below would
     * throw.
     */
    private AppDatabase db;

    /**
     * Static so the executor's lambda can assign it; written on the worker thread and read only
     * after awaitTermination returns.
     */
    private static long numberOfQuestionAttachment;

    /**
     * Collects the records parsed from one upload response; cleared after they are inserted or
     * when the upload throws, so records are not inserted twice.
     */
    private static List<QuestionnaireAttachments> questionAttachmentList = new ArrayList<>();
    /**
     * Holds the result of the latest getSyncAttachmentsForQuestion call and is overwritten on each
     * call.
     */
    private static List<QuestionnaireAttachments> questionnaireAttachmentsList;

    /**
     * Both storage permissions are requested together, although only the write permission is
     * checked.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /*
     * Request code for the storage permission request.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;


    /**
     * The first call builds the instance; later calls only swap in the new Activity. For example,
     * after getInstance(A) and then getInstance(B), both return the same object with activity B,
     * but db still comes from A.
     */
    public static Questionnaires getInstance(Activity activity) {
        if (instance == null) {
            instance = new Questionnaires(activity);
        }
        instance.activity = activity;
        return instance;
    }

    /**
     * An instance built by this overload has activity unset. The send and update methods
     * dereference activity to read preferences, so they only work once the Activity overload has
     * been called.
     */
    public static Questionnaires getInstance(Context context) {

        // If the Activity overload ran first, the returned instance keeps that Activity and the
        // context argument is ignored.
        if (instance == null) {
            instance = new Questionnaires(context);
        }
        return instance;
    }

    /**
     * A null Activity leaves both activity and db unset.
     */
    public Questionnaires(Activity activity) {
        if (activity != null) {
            this.activity = activity;
            db = AppDatabase.getDatabase(activity);
        }
    }

    /**
     * Leaves activity null, which the send methods need, as noted on the Context overload of
     * getInstance.
     */
    public Questionnaires(Context context) {
        if (context != null) {
            this.context = context;
            db = AppDatabase.getDatabase(context);
        }
    }

    /**
     * Hides the progress bar and enables Next again on the UI thread once a save has ended.
     */
    private void showNextAgain(ProgressBar progressBar, Button questionNextButton) {
        // If any of the three is null, nothing is updated.
        if (activity != null && progressBar != null && questionNextButton != null)
            activity.runOnUiThread(() -> {
                progressBar.setVisibility(View.GONE);
                questionNextButton.setEnabled(true);
                // Alpha 1 is full opacity.
                questionNextButton.setAlpha(1);
            });
    }

    /**
     * Room LiveData runs its query off the main thread and emits again when the signature table
     * changes.
     */
    public LiveData<List<QuestionnaireSignature>> getQuestionnaireSignaturesLiveData(final long id){
        return db.questionnairesDao().getQuestionnaireSignaturesLiveData(id);
    }

    /**
     * This stores the answer for question, stamps the questionnaire's updated time, and rebuilds
     * the full answer payload from every stored question of questionnaireId. It then PUTs that
     * payload and re-enables the UI, unless a refusal's message is shown, whose buttons do that.
     * It blocks on the network and must not run on the main thread.
     */
    public void sendQuestionnaire(final JSONObject answer, final Question question, final long questionnaireId, final ProgressBar progressBar, final Button questionNextButton) {

        // Only the local updated_at uses this time; the payload below takes a fresh Date of its
        // own.
        final Date updatedAt = new Date();
        // The answer is stored before the rebuild so that the query on the next lines reads it
        // back with the other questions.
        db.questionsDao().updateValue(answer.toString(), question.getId());
        // Stamps the questionnaire the question belongs to, which may differ from the
        // questionnaireId argument.
        db.questionnairesDao().updateUpdatedAt(updatedAt.getTime(), question.getQuestionnairesId());

        // The name and the id sent come from the last question in this list.
        List<Question> questions = new ArrayList<>(db.questionsDao().getSyncQuestionsList(questionnaireId));
        JsonArray jsonArray = new JsonArray();
        String prepareList = "";
        String questionnaireName = "";
        long questionnaireIdForAnswer = 0;
        // Each stored value gets a trailing comma. For example, values {"a":1} and {"b":2} give
        // "{"a":1},{"b":2},", and the substring then cuts that to "{"a":1},{"b":2}".
        for (Question q : questions
        ) {
            questionnaireName = q.getQuestionnaireName();
            questionnaireIdForAnswer = q.getQuestionnairesId();
            prepareList += q.getValue();
            prepareList += ",";
            JsonObject object = new JsonObject();
            object.get(prepareList);
            jsonArray.add(q.getValue());
        }
        String jsonString = prepareList.substring(0, prepareList.length() - 1);
        // The token falls back to a fixed default string when no login token has been saved.
        SharedPreferences sharedPref = activity.getSharedPreferences(
                activity.getApplicationContext().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        final String theToken = sharedPref.getString("LOGIN_TOKEN", "DEFAULT!!!");

        if (!jsonString.isEmpty()) {
            // quote() escapes the name and wraps it in quotes. For example, a name of Intake gives
            // {"name":"Intake","questions":[{"a":1},{"b":2}]}.
            jsonString = "{\"name\":" + JSONObject.quote(questionnaireName) + ",\"questions\":[" + jsonString + "]}";
        }
        JSONObject answers = null;

        try {
            answers = new JSONObject(jsonString);
        } catch (JSONException e) {
            // A stored value that is not JSON cannot be sent, so the save ends as a failed one.
            Timber.e(e);
            showNextAgain(progressBar, questionNextButton);
            return;
        }


        // The text is parsed again because updateQuestion takes a Gson JsonObject, not an org.json
        // one.
        JsonObject params = (JsonObject) new JsonParser().parse(answers.toString());

        // The timestamp is sent in ISO 8601 UTC form.
        params.addProperty("updated_at", DateUtils.toISO8601UTC(new Date()));
        final String recordToSave = params.toString();
        // The full payload is stored before sending, so the local record holds the latest answers
        // even if the call then fails.
        db.questionnairesDao().updateQuestionnairesValue(recordToSave, question.getQuestionnairesId());
        Log.d("QUESTION_FRAGMENT_DEBUG", params.toString());
        QuestionnaireApi questionnaireApi = IncaseApiClient.getAuthorizedInstance(theToken, false).getQuestionnaireApi();
        // The id comes from the last stored question, not from the questionnaireId argument.
        Call<ResponseBody> call = questionnaireApi.updateQuestion(questionnaireIdForAnswer, params);



        try {
            // execute() blocks this thread until the server replies or an IOException is thrown.
            Response<ResponseBody> response = call.execute();
            // Only the refusal dialog's buttons use this, to refresh case data after navigating.
            DeskDrawer deskDrawer = DeskDrawer.getInstance(activity.getApplication());

            // Any 2xx status counts as saved.
            if (response.isSuccessful()) {
                if (activity != null && progressBar != null && questionNextButton != null)
                    activity.runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        questionNextButton.setEnabled(true);
                        questionNextButton.setAlpha(1);
                    });

                Log.d("QUESTION_SAVE", "Save successful");
            } else {
                // With a null Activity or view, a refusal is only logged.
                if (activity != null && progressBar != null && questionNextButton != null) {
                    try {
                        // The error body can only be read once. If it is not JSON or has no
                        // error.message, the dialog is skipped and the UI is given back at once.
                        JSONObject errorJson = new JSONObject(response.errorBody().string());

                        // The dialog must be built and shown on the UI thread, so the already
                        // parsed errorJson is captured into the lambda.
                        activity.runOnUiThread(() -> {
                            try {
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                // Because the dialog cannot be cancelled, the user must pick one
                                // of the two buttons, and each of them restores the UI.
                                builder.setMessage(errorJson.getJSONObject("error").getString("message")).setCancelable(false)
                                        .setNegativeButton("OK", (dialog, id) -> {
                                            // OK opens MessageActivity on the question's update id
                                            // as a questionnaire message with its actions hidden.
                                            Intent intent = new Intent(activity.getApplicationContext(), MessageActivity.class);
                                            intent.putExtra("MESSAGE_ID", question.getUpdateId());
                                            intent.putExtra("MESSAGE_TYPE", "questionnaire");
                                            intent.putExtra("SHOW_MESSAGE_ACTIONS", false);
                                            // CLEAR_TOP finishes any activities above an existing
                                            // instance of the target in its task.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                            activity.startActivity(intent);
                                            progressBar.setVisibility(View.GONE);
                                            questionNextButton.setEnabled(true);
                                            questionNextButton.setAlpha(1);
                                            deskDrawer.refreshCaseData();
                                            dialog.dismiss();
                                        }).setPositiveButton("GO TO MESSAGES", (dialog, id) -> {
                                    // GO TO MESSAGES returns to HomeActivity, which is asked to
                                    // load messages.
                                    Intent intent = new Intent(activity.getApplicationContext(), HomeActivity.class);
                                    intent.putExtra("LOAD_MESSAGES", true);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activity.startActivity(intent);
                                    progressBar.setVisibility(View.GONE);
                                    questionNextButton.setEnabled(true);
                                    questionNextButton.setAlpha(1);
                                    deskDrawer.refreshCaseData();
                                    dialog.dismiss();
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showNextAgain(progressBar, questionNextButton);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showNextAgain(progressBar, questionNextButton);
                    }

                }

                Log.d("QUESTION_SAVE", "Save failed");
            }

        } catch (IOException e) {
            // A network failure leaves the payload saved locally only, and the UI is handed back.
            Timber.e(e);
            showNextAgain(progressBar, questionNextButton);
        }
    }

    /**
     * Unlike sendQuestionnaire, this builds the list from the new answer plus the caller's
     * questionList strings instead of re-reading stored values. It adds a stored completed_at,
     * posts to the id argument, and on refusal only restores the UI without a dialog.
     */
    public void sendQuestions(final List<String> questionList, final JSONObject answer, final Question question, final long id, final ProgressBar progressBar, final Button questionNextButton) {
        final Date updatedAt = new Date();
        db.questionsDao().updateValue(answer.toString(), question.getId());
        db.questionnairesDao().updateUpdatedAt(updatedAt.getTime(), question.getQuestionnairesId());
        StringBuilder jsonString = new StringBuilder();
        // The completion time is read before the payload is built; a null here means completed_at
        // is left out of the payload.
        Date completedAt = db.questionnairesDao().getSyncQuestionnaire(id).getCompleted_at();
        // The answer goes first. For example, answer {"q":3} and list ["{"p":1}"] give
        // "{"q":3},{"p":1}" once the last comma is cut.
        jsonString.append(answer.toString());
        jsonString.append(',');
        String questionnaireName = question.getQuestionnaireName();
        for (String s : questionList
        ) {
            jsonString.append(s);
            jsonString.append(',');
        }
        // Because the answer always adds text and a comma, there is a comma here to cut.
        jsonString = new StringBuilder(jsonString.substring(0, jsonString.length() - 1));

        SharedPreferences sharedPref = activity.getSharedPreferences(
                activity.getApplicationContext().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        final String theToken = sharedPref.getString("LOGIN_TOKEN", "DEFAULT!!!");


        // answer.toString() is at least "{}", so this test always passes.
        if (jsonString.length() > 0) {
            jsonString = new StringBuilder("{\"name\":" + JSONObject.quote(questionnaireName) + ",\"questions\":[" + jsonString + "]}");
        }
        JSONObject answers = null;

        try {
            answers = new JSONObject(jsonString.toString());
        } catch (JSONException e) {
            Timber.e(e);
            showNextAgain(progressBar, questionNextButton);
            return;
        }


        JsonObject params = (JsonObject) new JsonParser().parse(answers.toString());
        params.addProperty("updated_at", DateUtils.toISO8601UTC(new Date()));
        // A questionnaire that has not been completed sends no completed_at.
        if (completedAt != null) {
            params.addProperty("completed_at", DateUtils.toISO8601UTC(completedAt));
        }
        final String recordToSave = params.toString();
        // The local record is keyed by the question's questionnaire id, while the call below uses
        // the id argument.
        db.questionnairesDao().updateQuestionnairesValue(recordToSave, question.getQuestionnairesId());
        Log.d("QUESTION_FRAGMENT_DEBUG", params.toString());
        QuestionnaireApi questionnaireApi = IncaseApiClient.getAuthorizedInstance(theToken, false).getQuestionnaireApi();
        Call<ResponseBody> call = questionnaireApi.updateQuestion(id, params);

        try {
            // Blocks on the network; refusal and success give the same UI result, and only the log
            // differs.
            Response<ResponseBody> response = call.execute();

            if (response.isSuccessful()) {
                if (activity != null && questionNextButton != null && progressBar != null)
                    activity.runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        questionNextButton.setEnabled(true);
                        questionNextButton.setAlpha(1);
                    });
                Log.d("QUESTION_SAVE", "Save successful");
            } else {
                if (activity != null && questionNextButton != null && progressBar != null)
                    activity.runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        questionNextButton.setEnabled(true);
                        questionNextButton.setAlpha(1);
                    });

                Log.d("QUESTION_SAVE", "Save failed");
            }

        } catch (IOException e) {
            Timber.e(e);
            showNextAgain(progressBar, questionNextButton);
        }

    }

    /**
     * Marks questionnaire id complete with the current time. It then rebuilds the payload from
     * every stored question, as sendQuestionnaire does, and sends it with completed_at.
     */
    public void updateQuestionnaireWithCompletedAt(long id, ProgressBar progressBar, Button questionNextButton) {
        final Date updatedAt = new Date();
        db.questionnairesDao().updateUpdatedAt(updatedAt.getTime(), id);
        // The same Date is used for updated_at and completed_at in the database.
        db.questionnairesDao().updateQuestionnairesCompletedAt(updatedAt, id);
        // Read after the update, so its completed_at is the time just written.
        app.uk.co.incase.mayowynnebaxter.roommodel.Questionnaires questionnaire = db.questionnairesDao().getSyncQuestionnaire(id);

        List<Question> questions = new ArrayList<>(db.questionsDao().getSyncQuestionsList(id));
        JsonArray jsonArray = new JsonArray();
        String prepareList = "";
        String questionnaireName = "";
        long questionnaireIdForAnswer = 0;
        for (Question q : questions
        ) {
            questionnaireName = q.getQuestionnaireName();
            // As in sendQuestionnaire, the id sent and stored under is the last question's, not
            // the id argument.
            questionnaireIdForAnswer = q.getQuestionnairesId();
            prepareList += q.getValue();
            prepareList += ",";
            JsonObject object = new JsonObject();
            object.get(prepareList);
            jsonArray.add(q.getValue());
        }
        // Cuts the trailing comma left by the loop.
        String jsonString = prepareList.substring(0, prepareList.length() - 1);
        SharedPreferences sharedPref = activity.getSharedPreferences(
                activity.getApplicationContext().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        final String theToken = sharedPref.getString("LOGIN_TOKEN", "DEFAULT!!!");

        if (!jsonString.isEmpty()) {
            jsonString = "{\"name\":" + JSONObject.quote(questionnaireName) + ",\"questions\":[" + jsonString + "]}";
        }
        JSONObject answers = null;

        try {
            answers = new JSONObject(jsonString);
        } catch (JSONException e) {
            Timber.e(e);
            showNextAgain(progressBar, questionNextButton);
            return;
        }


        JsonObject params = (JsonObject) new JsonParser().parse(answers.toString());
        params.addProperty("updated_at", DateUtils.toISO8601UTC(new Date()));
        // A missing row means completed_at is left out.
        if (questionnaire != null) {
            if (questionnaire.getCompleted_at() != null) {
                params.addProperty("completed_at", DateUtils.toISO8601UTC(questionnaire.getCompleted_at()));
            }
        }
        final String recordToSave = params.toString();
        db.questionnairesDao().updateQuestionnairesValue(recordToSave, questionnaireIdForAnswer);
        Log.d("QUESTION_FRAGMENT_DEBUG", params.toString());
        QuestionnaireApi questionnaireApi = IncaseApiClient.getAuthorizedInstance(theToken, false).getQuestionnaireApi();
        Call<ResponseBody> call = questionnaireApi.updateQuestion(questionnaireIdForAnswer, params);

        try {
            // Blocks; the UI is given back the same way on success and on refusal.
            Response<ResponseBody> response = call.execute();

            if (response.isSuccessful()) {
                if (activity != null && progressBar != null && questionNextButton != null)
                    activity.runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        questionNextButton.setEnabled(true);
                        questionNextButton.setAlpha(1);
                    });

                Log.d("QUESTION_SAVE", "Save successful");
            } else {
                if (activity != null && progressBar != null && questionNextButton != null)
                    activity.runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        questionNextButton.setEnabled(true);
                        questionNextButton.setAlpha(1);
                    });

                Log.d("QUESTION_SAVE", "Save failed");
            }

        } catch (IOException e) {
            Timber.e(e);
            showNextAgain(progressBar, questionNextButton);
        }
    }

    /**
     * Static, so it works on the passed Activity and not on the instance's. Every path that
     * reaches a decision calls exactly one listener method, except the case where nothing is new
     * and no attachments are stored.
     */
    public static void sendAttachments(final Activity activity, SendImageAdapter sendAttachmentsImageAdapter, String questionId, long questionnaireId, ProgressBar progressBar, boolean required, final SendAttachmentListener sendAttachmentListener) {
        // requestPermissions returns at once, so the upload goes ahead without waiting for the
        // user's answer.
        verifyStoragePermissions(activity);

        List<MultipartBody.Part> parts = new ArrayList<>();
        List<AttachmentElement> elementList;

        if (sendAttachmentsImageAdapter.getItemCount() > 0) { //Checking if recycler view is not empty
            elementList = sendAttachmentsImageAdapter.getAttachmentsList(); //create a list that contains all the attachments in the recycler view
            List<AttachmentElement> newElementList = new ArrayList<>(); //Create a list to hold attachments in the recycler view that has not been uploaded before for new attachments
            getSyncAttachmentsForQuestion(activity, questionnaireId, questionId); //Call this method to query the database to see if there are any attachments already saved
            if (questionnaireAttachmentsList != null) { //Checks if the list of attachments from the database is not null
                if (!questionnaireAttachmentsList.isEmpty()) { //checks if list is empty or not
                    for (AttachmentElement attachmentElement : elementList) { //loops through the attachments in the recycler view to see if they have been uploaded already
                        boolean inDatabase = false;
                        for (QuestionnaireAttachments attachment : questionnaireAttachmentsList) { //compares the filenames of attachments in recycler view to names in database to see if they have been uploaded
                            Uri fileUri = attachmentElement.getFileUri(); //get the uri of the attachment in the recycler view
                            if (fileUri != null) {
                                String fileName = ApiUtils.getFileName(activity, fileUri); //get the filename of the attachment in the recycler view
                                if (fileName != null) {
                                    if (fileName.equals(attachment.getFilename())) { //compare filename to see if they already exist in the db
                                        inDatabase = true;
                                    }
                                }
                            }
                        }
                        // An element whose uri or file name is null never matches and is uploaded.
                        // One whose name equals any stored filename is skipped, even if it is a
                        // different file.
                        if (!inDatabase) newElementList.add(attachmentElement); //add a new element if it does not exist in the db
                    }
                } else { //list is empty so add all the recycler view list
                    newElementList = new ArrayList<>(elementList);
                }
            } else { //the database list is null so add all the recycler view list
                newElementList = new ArrayList<>(elementList);
            }
            //Checks if there are new elements to save
            if (!newElementList.isEmpty()) {
                for (AttachmentElement attachmentElement : newElementList) { //Loops through each attachments in the recyclerview to prepare the MultipartBody for upload as parts
                    // One multipart file part is built from each new element's uri.
                    parts.add(ApiUtils.prepareFilePart(activity, attachmentElement.getFileUri()));
                }

                // The question id goes as a plain-text part next to the files.
                RequestBody questionIdRequestBody = ApiUtils.createPartFromString(questionId);

                //Get Login token saved in the application
                SharedPreferences sharedPref = activity.getSharedPreferences(activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                final String token = sharedPref.getString("LOGIN_TOKEN", "DEFAULTVALUE!!!");
                Call<JsonArray> call = IncaseApiClient.getAuthorizedInstance(token, false).getAttachmentsApi()
                        .uploadAttachments(parts, questionIdRequestBody, questionnaireId);
                try {
                    // Blocks until the upload completes.
                    Response<JsonArray> response = call.execute();
                    if (response.isSuccessful()) {
                        //Save the uploaded attachments to the database

                        for (JsonElement jsonElement : response.body()) {
                            // Each element must be an object that has id, path, filename,
                            // question_id, questionnaire_id, created_at and updated_at. A missing
                            // field or a null body throws and ends in onException below.
                            JsonObject jsonObject = jsonElement.getAsJsonObject();
                            String createdAtStr = jsonObject.get("created_at").getAsString();
                            String updatedAtStr = jsonObject.get("updated_at").getAsString();
                            // The last constructor argument is left null.
                            QuestionnaireAttachments newAttachment = new QuestionnaireAttachments(jsonObject.get("id").getAsLong(),
                                    jsonObject.get("path").getAsString(),
                                    jsonObject.get("filename").getAsString(),
                                    jsonObject.get("question_id").getAsString(),
                                    jsonObject.get("questionnaire_id").getAsLong(),
                                    DateUtils.fromISO8601UTC(createdAtStr),
                                    DateUtils.fromISO8601UTC(updatedAtStr),
                                    null);
                            questionAttachmentList.add(newAttachment);
                        }
                        if (questionAttachmentList.size() > 0) {
                            AppDatabase db = AppDatabase.getDatabase(activity);
                            // The insert runs on a one-thread executor and is waited for, so the
                            // list is cleared only after the insert finishes and success is
                            // reported only once the rows are stored.
                            ExecutorService executorService = Executors.newSingleThreadExecutor();
                            executorService.execute(() -> {
                                db.questionnairesDao().insertAllQuestionAttachments(questionAttachmentList);
                            });
                            executorService.shutdown();
                            try {
                                executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                            } catch (InterruptedException e) {
                                Timber.e(e);
                            }
                            questionAttachmentList.clear();
                        }

                        sendAttachmentListener.onSuccessfulResponse();
                    } else {
                        // A refusal stores nothing locally.
                        sendAttachmentListener.onErrorResponse();
                    }

                } catch (Exception e) {
                    // Drops any records parsed before the failure, so that the next upload does
                    // not insert them.
                    questionAttachmentList.clear();
                    sendAttachmentListener.onException();
                }


            } else {
                //ignored because there is nothing to save. Count the number of attachments in the database and use that to continue
                if (getNumberOfQuestionAttachments(activity, questionId) > 0) {
                    // If nothing is new and the stored count is 0, no listener method is called.
                    sendAttachmentListener.onSuccessfulResponse();
                }
            }
        } else {
            //recycler view does not have any attachments
            //Need to check if this is a required question
            if (getNumberOfQuestionAttachments(activity, questionId) == 0) {
                //check if attachment is required
                if (required) {
                    // A required question with no files in the adapter and none stored is reported
                    // as an attachment error.
                    sendAttachmentListener.onAttachmentsError();
                } else {
                    sendAttachmentListener.onSuccessfulResponse();
                }
            } else {
                // Attachments stored earlier satisfy the question even when the adapter is empty.
                sendAttachmentListener.onSuccessfulResponse();
            }

        }


    }

    /**
     * Runs the query on a fresh single-thread executor and waits for it, leaving the result in the
     * static field. If the wait is interrupted, it returns early and the field may still hold the
     * previous result.
     */
    private static void getSyncAttachmentsForQuestion(Context context, long questionnaireId, String questionId) {
        AppDatabase db = AppDatabase.getDatabase(context);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            questionnaireAttachmentsList = db.questionnairesDao().getSyncAttachmentsFor(questionnaireId, questionId);
        });
        executorService.shutdown();
        try {
            // Long.MAX_VALUE nanoseconds is about 292 years, so this in effect waits until the
            // query ends.
            executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException e) {
            //Ignored
        }
    }

    /**
     * Checks only the write permission. If it is not granted, both permissions are requested with
     * code 1, and the answer is delivered to the Activity's onRequestPermissionsResult.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user//
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * Counts by question id alone, without the questionnaire id that the duplicate check uses, and
     * returns the static field once the worker finishes.
     */
    private static long getNumberOfQuestionAttachments(Activity activity, String questionId) {
        AppDatabase db = AppDatabase.getDatabase(activity);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            numberOfQuestionAttachment = db.questionnairesDao().countNumberOfQuestionAttachments(questionId);
        });
        executorService.shutdown();
        try {
            executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException ex) {
            //Ignored
        }
        return numberOfQuestionAttachment;
    }

}
