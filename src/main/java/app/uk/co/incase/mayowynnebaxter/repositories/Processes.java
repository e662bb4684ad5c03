/*
 * Mirrors a case's processes and their steps between the server and the local Room store.
 * refreshProcessForCase fetches every process for a case on a single-thread executor. It then
 * compares each process with its stored copy by updated_at. When the stored copy is newer, the
 * stored steps are loaded on a helper thread into the shared syncStepsList field and sent back to
 * the server as a rebuilt JSON body. Otherwise the stored process and steps are deleted and
 * replaced with the server's. The LiveData getters read the same tables for the UI.
 */
package app.uk.co.incase.mayowynnebaxter.repositories;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.LiveData;

import app.uk.co.incase.mayowynnebaxter.R;
import app.uk.co.incase.mayowynnebaxter.apimodel.Processes.ProcessDto;
import app.uk.co.incase.mayowynnebaxter.apimodel.Processes.Step;
import app.uk.co.incase.mayowynnebaxter.database.AppDatabase;
import app.uk.co.incase.mayowynnebaxter.networking.CaseProcessApi;
import app.uk.co.incase.mayowynnebaxter.networking.IncaseApiClient;
import app.uk.co.incase.mayowynnebaxter.roommodel.Steps;
import app.uk.co.incase.mayowynnebaxter.utilities.DateUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class Processes {

    AppDatabase db;

    Executor executor = Executors.newSingleThreadExecutor();
    Context context;
    /**
     * syncStepsList is filled by a helper thread in saveProcess and read right after that thread
     * has finished.
     */
    private List<Steps> syncStepsList;

    private static volatile Processes instance;

    private Processes(Context context) {
        db = AppDatabase.getDatabase(context);
        this.context = context;
    }

    /**
     * The context from the first call is kept for the life of the instance.
     */
    public static Processes getInstance(final Context context) {
        if (instance == null) {
            instance = new Processes(context);
        }

        return instance;
    }

    public void deleteAllData() {
        executor.execute(() -> db.processDao().deleteAll());
    }

    public LiveData<List<app.uk.co.incase.mayowynnebaxter.roommodel.Process>> getCaseProcesses(long id) {
        return db.processDao().getCaseProcesses(id);
    }

    public void refreshProcessForCase(long caseId) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String storedToken = sharedPreferences.getString("LOGIN_TOKEN", "DEFAULT!!!");
        // This API is built once per refresh and also used for the updates sent back to the
        // server.
        final CaseProcessApi caseProcessApi = IncaseApiClient.getAuthorizedInstance(storedToken, false).getCaseProcessApi();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Call<List<ProcessDto>> process = caseProcessApi.getProcess(caseId);
                try {
                    // execute() blocks the executor thread; a null or empty body leaves the stored
                    // processes untouched.
                    List<ProcessDto> processData = process.execute().body();
                    if (processData != null && processData.size() != 0) {
                        saveProcess(processData);
                    }
                } catch (IOException e) {
                    Log.e("DeskDrawer", "refreshCaseDataForUser:run: ", e);
                }
            }

            private void saveProcess(List<ProcessDto> processDto) {
                for (ProcessDto process : processDto) {

                    app.uk.co.incase.mayowynnebaxter.roommodel.Process localProcess = db.processDao().getSyncProcess(process.getId());

                    // Only a strictly later local updated_at sends data to the server. A missing
                    // local row or an equal or later server time replaces the local copy.
                    if (localProcess != null && localProcess.getUpdated_at().after(process.getUpdated_at())) {

                        // Load the locally stored steps on a separate thread and wait for them
                        ExecutorService es = Executors.newSingleThreadExecutor();

                        Runnable myRunnable = () -> syncStepsList = new ArrayList<>(db.processDao().getAllSyncStepsForProcess(process.getId()));

                        es.execute(myRunnable);

                        // shutdown lets the queued load finish, and awaitTermination waits for it
                        // with no practical time limit. An interrupt is swallowed and the code
                        // carries on.
                        es.shutdown();
                        try {
                            es.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                        } catch (InterruptedException ignored) {
                        }

                        JsonArray steps = new JsonArray();
                        JsonObject updatedProcess = null;
                        JSONObject syncJson = null;
                        String jsonStringSteps = "";

                        // Each step goes through Gson to text, then through org.json so caseId and
                        // processId can be removed before the text is added with a trailing comma.
                        for (Steps step : syncStepsList) {
                            Gson gson = new Gson();
                            String stepJson = gson.toJson(step);
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(stepJson);
                                jsonObject.remove("caseId");
                                jsonObject.remove("processId");
                            } catch (JSONException e) {
                                Timber.e(e);
                            }
                            jsonStringSteps += jsonObject.toString();
                            jsonStringSteps += ",";
                            steps.add(jsonStringSteps);
                        }

                        // The last comma is cut: "{a},{b}," becomes "{a},{b}".
                        if (jsonStringSteps.length() > 0)
                            jsonStringSteps = jsonStringSteps.substring(0, jsonStringSteps.length() - 1);
                        if (!jsonStringSteps.isEmpty()) {
                            // The process JSON is assembled by string concatenation; quote escapes
                            // the name so quotes inside it do not break the JSON. Name and time are
                            // the local copy's, which is the one sent.
                            jsonStringSteps = "{\"name\":" + JSONObject.quote(localProcess.getName()) + ",\"steps\":[" + jsonStringSteps + "],\"case_id\":" + process.getCase_id() + ",\"updated_at\":\"" + DateUtils.toISO8601UTC(localProcess.getUpdated_at()) + "\"}";
                        }
                        try {
                            // If there were no local steps, the string is still empty, so this
                            // throws, syncJson stays null, and no update is sent.
                            syncJson = new JSONObject(jsonStringSteps);
                        } catch (JSONException e) {
                            Timber.e(e);
                        }
                        // The org.json result is re-parsed into a Gson JsonObject, the type the
                        // update call takes.
                        JsonParser jsonParser = new JsonParser();
                        if (syncJson != null)
                            updatedProcess = (JsonObject) jsonParser.parse(syncJson.toString());

                        if (updatedProcess != null) {
                            Call<ResponseBody> responseCall = caseProcessApi.updateProcess(process.getId(), updatedProcess);
                            responseCall.enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    // Only status codes above 400 have their error body logged;
                                    // other responses are not examined.
                                    if (response.code() > 400) {
                                        try {
                                            if (response.errorBody() != null)
                                                Log.d("PROCESS_DEBUG", response.errorBody().string());
                                        } catch (IOException e) {
                                            Timber.e(e);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                }
                            });
                        }
                    } else {
                        // The old row and its steps are deleted first, so steps the server no
                        // longer lists do not survive the re-insert.
                        db.processDao().deleteProcess(process.getId());
                        db.processDao().deleteAllStepsForProcess(process.getId());

                        app.uk.co.incase.mayowynnebaxter.roommodel.Process lProcess = new app.uk.co.incase.mayowynnebaxter.roommodel.Process(process.getId(), caseId, process.getName(), process.getStart_step(), process.getProcess_id(), process.getCreated_at(), process.getUpdated_at());
                        db.processDao().insert(lProcess);

                        for (Step step : process.getSteps()) {

                            // Each step is stored with both its process id and the case id, which
                            // the step queries below filter on.
                            Steps processStep = new Steps(step.getId(), step.getName(), step.getStage(), step.getComment(), step.getRead_at(), step.getSnippet(), step.getDetails(), step.getChildren(), step.getIcon_code(), process.getId(), caseId);

                            db.processDao().insert(processStep);
                        }
                    }
                }
            }
        });
    }

    /**
     * Room returns the active steps for one process in a case as LiveData that updates after each
     * refresh.
     */
    public LiveData<List<Steps>> getReadAtActiveSteps(long caseId, long processId) {
        return db.processDao().getReadAtActiveSteps(caseId, processId);
    }

    /**
     * The same kind of LiveData query covers the active steps of every process in the case.
     */
    public LiveData<List<Steps>> getAllProcessStepsForCase(long caseId) {
        return db.processDao().getAllActiveProcessStepsForCase(caseId);
    }
}
