/*
 * Keeps the local Room database for a user's cases in step with the server and hands the stored
 * rows to the UI as LiveData. One shared instance, made by getInstance, holds the application
 * database and a Context whose shared preferences supply the login token, selected case id and
 * user id that the network calls read. Each refresh method runs a Runnable on a fresh
 * single-thread executor and blocks its caller until that Runnable ends. Those Runnables fetch
 * cases over Retrofit, delete local cases the server no longer lists, and write cases, updates,
 * documents, video calls and questionnaires with their child rows. Where a stored update or
 * questionnaire has a later updated_at than the server copy, refreshCaseDataForUser sends the
 * local values to the server instead of overwriting them.
 */
package app.uk.co.incase.mayowynnebaxter.repositories;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.room.Update;

import app.uk.co.incase.mayowynnebaxter.CaseSelectionActivity;
import app.uk.co.incase.mayowynnebaxter.R;
import app.uk.co.incase.mayowynnebaxter.apimodel.Organisation.InformationDto;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.CaseUpdateDocumentDatesDto;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.CaseUpdateDocumentDto;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.CaseUpdateDocumentOptionsDto;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.CaseUpdateDocumentSignatureDto;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.CaseUpdateDocumentWitnessesAddressDto;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.CaseUpdateDocumentWitnessesDto;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.CaseUpdateDto;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.CaseUpdateQuestionnairesDto;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.CaseUpdateReadConfirmationRequestDto;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.QuestionValue;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.QuestionnaireAttachmentsDto;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.QuestionnaireSignaturesDto;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.UpdateCaseDto;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.VideoCallDto;
import app.uk.co.incase.mayowynnebaxter.apimodel.Users.CaseDto;
import app.uk.co.incase.mayowynnebaxter.apimodel.Users.UserCaseDto;
import app.uk.co.incase.mayowynnebaxter.database.AppDatabase;
import app.uk.co.incase.mayowynnebaxter.networking.CaseUpdatesApi;
import app.uk.co.incase.mayowynnebaxter.networking.IncaseApiClient;
import app.uk.co.incase.mayowynnebaxter.roommodel.Case;
import app.uk.co.incase.mayowynnebaxter.roommodel.CaseUpdate;
import app.uk.co.incase.mayowynnebaxter.roommodel.Document;
import app.uk.co.incase.mayowynnebaxter.roommodel.DocumentDates;
import app.uk.co.incase.mayowynnebaxter.roommodel.DocumentOption;
import app.uk.co.incase.mayowynnebaxter.roommodel.DocumentReadConfirmation;
import app.uk.co.incase.mayowynnebaxter.roommodel.DocumentSignature;
import app.uk.co.incase.mayowynnebaxter.roommodel.Information;
import app.uk.co.incase.mayowynnebaxter.roommodel.LoginCredentials;
import app.uk.co.incase.mayowynnebaxter.roommodel.Organisation;
import app.uk.co.incase.mayowynnebaxter.roommodel.Question;
import app.uk.co.incase.mayowynnebaxter.roommodel.QuestionnaireAttachments;
import app.uk.co.incase.mayowynnebaxter.roommodel.QuestionnaireSignature;
import app.uk.co.incase.mayowynnebaxter.roommodel.VideoCall;
import app.uk.co.incase.mayowynnebaxter.roommodel.Witness;
import app.uk.co.incase.mayowynnebaxter.utilities.DateUtils;
import app.uk.co.incase.mayowynnebaxter.utilities.OrgIdentifier;
import app.uk.co.incase.mayowynnebaxter.utilities.SampleData;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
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

public class DeskDrawer {

    LiveData<List<Update>> updatesLiveData;
    LiveData<List<Update>> todosLiveData;

    /**
     * Slot for the stored questionnaire looked up by id. A background lookup writes it, and the
     * code that reads it does so only after awaiting that lookup's executor, so each check sees
     * the row for the questionnaire just looked up, or null.
     */
    private app.uk.co.incase.mayowynnebaxter.roommodel.Questionnaires quest;
    private List<Question> syncQuestionList;
    app.uk.co.incase.mayowynnebaxter.roommodel.Questionnaires questionnairesDb =
            new app.uk.co.incase.mayowynnebaxter.roommodel.Questionnaires();
    private InformationDto informationDto = new InformationDto();

    /**
     * One background thread shared by addSampleData and deleteAllData, so their tasks run one at a
     * time in the order they were submitted. Unlike the refresh methods, those callers return
     * without waiting for the work to finish.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Scratch values used when a newer local update is pushed to the server.
     * refreshCaseDataForUser clears all three before filling them for each update, so no value
     * carries over from the previous update in the loop.
     */
    private Date readAt, completedAt, updatedAt;



    LiveData<Case> caseLiveData;

    /**
     * Backed by the case DAO's LiveData, so observers are handed the row again whenever Room sees
     * the case table change.
     */
    public LiveData<Case> getCase(long caseId) {
        return db.caseDao().getCase(caseId);
    }

    /**
     * Creates the repository on the first call, using that call's context, and returns the same
     * object on every later call; contexts passed to later calls are ignored.
     */
    public static DeskDrawer getInstance(Context context) {
        if (instance == null) {
            instance = new DeskDrawer(context);
        }
        return instance;
    }

    /**
     * Queues the inserts on the shared executor and returns at once. It takes exactly the first
     * ten entries of SampleData.getCases(), calling getCases() once for each, so that list must
     * hold at least ten cases. All sample updates then go in with a single insertAll.
     */
    public void addSampleData() {
        executor.execute(() -> {
            for (int i = 0; i <10; i++) {
                db.caseDao().insert(SampleData.getCases().get(i));
            }
            db.updateDao().insertAll(SampleData.getUpdates());
        });

    }

    /**
     * Clears the case, update and document tables on the shared executor. A deleteAllData queued
     * after addSampleData therefore runs after those inserts. The method returns before the
     * deletes have run.
     */
    public void deleteAllData() {
        executor.execute(() -> {
            db.caseDao().deleteAll();
            db.updateDao().deleteAll();
            db.documentDao().deleteAll();
        });
    }

    public LiveData<List<app.uk.co.incase.mayowynnebaxter.roommodel.Questionnaires>> getQuestionnairesList() {
        return db.questionsDao().getQuestionnairesList();
    }

    /**
     * Filters questionnaires by the update they belong to; the query itself lives in the questions
     * DAO.
     */
    public LiveData<List<app.uk.co.incase.mayowynnebaxter.roommodel.Questionnaires>> getQuestionnairesListForUpdate(final long updateId) {
        return db.questionsDao().getQuestionnairesListForUpdate(updateId);
    }

    public LiveData<List<Question>> getQuestionList(final long questionId) {
        return db.questionsDao().getQuestionsList(questionId);
    }

    public LiveData<app.uk.co.incase.mayowynnebaxter.roommodel.Questionnaires> getQuestionnaireById(long questionnaireId) {
        return db.questionsDao().getQuestionnaireById(questionnaireId);
    }

    public LiveData<List<QuestionnaireSignature>> getQuestionnaireSignatures(long questionnaireId) {
        return db.questionnairesDao().getQuestionnaireSignaturesLiveData(questionnaireId);
    }

    public LiveData<List<CaseUpdate>> getUpdatesForCase(long caseID) {
        return db.updateDao().getAllUpdatesFor(caseID);
    }

    public LiveData<CaseUpdate> getUpdate(long updateID) {
        return db.updateDao().getUpdate(updateID);
    }

    public LiveData<CaseUpdate> getRating(long updateID) {
        return db.updateDao().getRating(updateID);
    }


    public LiveData<List<CaseUpdate>> getTodosForCase(long caseID) {
        return db.updateDao().getAllTodosFor(caseID);
    }

    public LiveData<List<CaseUpdate>> getCompletedForCase(long caseID) {
        return db.updateDao().getAllCompletedFor(caseID);
    }

    /**
     * The count is produced by the DAO query, which is given the current case's id so that case
     * can be left out.
     */
    public LiveData<Integer> getSumOfOutstandingCasesApartFromCurrentCase(long caseID){
        return db.caseDao().getSumOfOutstandingCasesApartFromCurrentCase(caseID);
    }

    public LiveData<List<VideoCall>> getVideoCallForUpdate(long updateID){
        return db.videoCallDao().getVideoCallByUpdateId(updateID);
    }


    /**
     * Fetches the selected case and stores it with its updates and their children, blocking the
     * caller until done. The case id is read from preferences here, before the Runnable starts.
     * That is the id deleted on a 404, while getDataForCase reads the same key again for the
     * request itself.
     */
    public void refreshCaseData() {
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Defaults to 0 when no case has been selected.
        long case_id = sharedPref.getLong("SELECTED_CASE_ID", 0);

            Runnable runnableCode = new Runnable() {
                @Override
                public void run() {
                    // only sync while a user is logged in
                    if (db.loginCredentialsDao().getLoginCredentialsSync() != null) {

                        // Built inside the Runnable, so the synchronous execute() below runs on
                        // the worker thread rather than the caller's.
                        Call<UpdateCaseDto> updateCaseDtoCall = getDataForCase();
                        Response<UpdateCaseDto> response;
                        try {
                            response = updateCaseDtoCall.execute();

                            // On a 404 the case's updates and then the case row are removed
                            // locally, and the case list is opened. NEW_TASK is set because the
                            // context may not be an Activity. CLEAR_TOP closes any activities
                            // above an existing case list.
                            if (response.code() == 404) {
                                db.updateDao().deleteAllUpdatesForCase(case_id);
                                db.caseDao().deleteCaseById(case_id);
                                    Intent casesActivity = new Intent(context, CaseSelectionActivity.class);
                                    casesActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    context.startActivity(casesActivity);
                            }

                            // Retrofit gives a null body for a non-2xx response, so after a 404 or
                            // any other error nothing is saved; only a successful reply reaches
                            // saveCase.
                            UpdateCaseDto body = response.body();
                            if (body != null) {
                                saveCase(body);
                            }

                        } catch (IOException e) {
                            // A network failure only prints the stack trace and leaves the
                            // database unchanged.
                            e.printStackTrace();
                        }
                    }
                }

                // Writes the case row before its updates so each update can be linked through
                // aCase.getId(). body.updates is iterated directly by saveCaseUpdates, so it has
                // to be a list.
                private void saveCase(UpdateCaseDto body) {
                    Case aCase = new Case(body.id,
                            body.title,
                            body.subject,
                            body.case_type,
                            body.solicitor,
                            body.outstandingUpdates);

                    db.caseDao().insert(aCase);

                    //UpdateCaseParentUpdates
                    saveCaseUpdates(body.updates, aCase.getId());

                }
            };

        // shutdown followed by awaitTermination with Long.MAX_VALUE makes this method wait until
        // the Runnable has finished, so the database has been written when it returns. An
        // interrupt ends the wait early without being reported.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(runnableCode);
        executor.shutdown();
        try {
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException e) {
        }


    }

    /**
     * For each update, stores its video calls, documents and questionnaires, then writes the
     * update row itself, linked to caseId. The child rows are written whatever the timestamps say;
     * only the update row is held back when the stored copy is newer. Every DAO call here is
     * synchronous, so it blocks the thread it runs on.
     */
    public void saveCaseUpdates(List<CaseUpdateDto> updates, long caseId) {

        for (CaseUpdateDto u : updates) {
            // The stored copy of this update, or null when it has never been saved. It is read
            // before any child rows for the update are written.
            CaseUpdate syncUpdate = db.updateDao().getSyncUpdate(u.id);

            if (u.videocalls != null) {
                storeVideoCalls(u.videocalls, u.id);
            }
            if (u.documents != null) {
                storeDocuments(u.documents, u.id);
            }
            if (u.questionnaires != null) {
               storeQuestionnaires(u.questionnaires);
            }


            CaseUpdate caseUpdate = new CaseUpdate(
                    u.id,
                    u.type,
                    u.title,
                    u.summary,
                    u.rating,
                    u.todo,
                    u.read_at,
                    u.completed_at,
                    u.created_at,
                    u.updated_at,
                    caseId,
                    u.sender_name
            );

            // A local row edited after the server copy is kept, so its edits are still sent by the
            // next full sync.
            if (syncUpdate == null || !syncUpdate.getUpdated_at().after(u.updated_at)) {
                // Example: stored updated_at 10:05 and server 10:00 gives after() true, so the row
                // is left alone. Equal times are not after(), so then the server copy is written.
                db.updateDao().insert(caseUpdate);
            }
        }
    }

    /**
     * For each questionnaire from the server, writes the questionnaire row, then its questions,
     * signatures and attachments. No timestamp comparison guards these writes, unlike the
     * questionnaire handling in refreshCaseDataForUser.
     */
    public void storeQuestionnaires(List<CaseUpdateQuestionnairesDto> questionnaireList){
        for (CaseUpdateQuestionnairesDto questionnaireDto : questionnaireList) {
            // The stored questionnaire is looked up on its own one-thread executor, and this loop
            // waits for that lookup to end before going on.
            ExecutorService service = Executors.newSingleThreadExecutor();
            service.execute(() -> quest = db.questionnairesDao().getSyncQuestionnaire(questionnaireDto.getId()));
            service.shutdown();
            try {
                service.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            app.uk.co.incase.mayowynnebaxter.roommodel.Questionnaires questionnaires = new app.uk.co.incase.mayowynnebaxter.roommodel.Questionnaires(
                    questionnaireDto.getId(),
                    questionnaireDto.getName(),
                    questionnaireDto.getQuestionnaire_id(),
                    questionnaireDto.getUpdate_id(),
                    questionnaireDto.getSignatures(),
                    questionnaireDto.getRequired_signatures(),
                    questionnaireDto.getCompleted_at(),
                    questionnaireDto.getCreated_at(),
                    questionnaireDto.getUpdated_at()
            );
            db.questionnairesDao().insert(questionnaires);

            if (questionnaireDto.getQuestions() != null) {
                for (QuestionValue question: questionnaireDto.getQuestions()) {
                    // A null entry ends the loop, so questions listed after it are not stored.
                    if (question == null) {
                        break;
                    }
                    // Each question row carries copies of the parent questionnaire's id,
                    // questionnaire_id, update id and name alongside its own fields and skip
                    // targets.
                    Question insert = new Question(
                            question.getId(),
                            question.getName(),
                            question.getTags(),
                            question.getType(),
                            question.getJsonValue(),
                            question.getQuestion(),
                            questionnaireDto.getId(),
                            questionnaireDto.getQuestionnaire_id(),
                            questionnaireDto.getUpdate_id(),
                            questionnaireDto.getName(),
                            question.isRequired(),
                            question.getInformation(),
                            question.isRule(),
                            question.isEnabled(),
                            question.getSkipTo(),
                            question.getSkipToYes(),
                            question.getSkipToNo()
                    );
                    db.questionsDao().insert(insert);
                }
            }


            // Skipped when the list is null or empty. Each signature row is keyed to the
            // questionnaire's own id, not its questionnaire_id.
            if (questionnaireDto.getQuestionnaire_signatures() != null && !questionnaireDto.getQuestionnaire_signatures().isEmpty()) {
                for (QuestionnaireSignaturesDto questionnaireSignature : questionnaireDto.getQuestionnaire_signatures()) {
                    QuestionnaireSignature signature = new QuestionnaireSignature();
                    signature.setId(questionnaireSignature.getId());
                    signature.setPath(questionnaireSignature.getPath());
                    signature.setName(questionnaireSignature.getName());
                    signature.setFilename(questionnaireSignature.getFilename());
                    signature.setUser_id(questionnaireSignature.getUserId());
                    signature.setSigned(questionnaireSignature.isSigned());
                    signature.setQuestionnaire_id(questionnaireDto.getId());
                    db.questionnairesDao().insertQuestionnaireSignature(signature);
                }

            }
            if (questionnaireDto.getAttachments() != null) {
                for (QuestionnaireAttachmentsDto attachment : questionnaireDto.getAttachments()) {
                    // As with questions, a null attachment stops the loop and any later
                    // attachments are skipped.
                    if (attachment == null) {
                        break;
                    }
                    // Unlike signatures, the attachment takes the questionnaire_id from its own
                    // DTO rather than from the parent questionnaire; the last argument is passed
                    // as null.
                    QuestionnaireAttachments insert = new QuestionnaireAttachments(
                            attachment.getId(),
                            attachment.getPath(),
                            attachment.getFilename(),
                            attachment.getQuestion_id(),
                            attachment.getQuestionnaire_id(),
                            attachment.getCreated_at(),
                            attachment.getUpdated_at(),
                            null
                    );
                    db.questionnairesDao().insertAttachment(insert);
                }
            }
        }
    }

    /**
     * Copies each video call into a row linked to updateId, the id of the update whose list is
     * being stored.
     */
    public void storeVideoCalls(List<VideoCallDto> videocallList, long updateId){
        for (VideoCallDto videoCall : videocallList) {

            VideoCall videoCallObj = new VideoCall();
            videoCallObj.setId(videoCall.getId());
            videoCallObj.setSession_id(videoCall.getSession_id());
            videoCallObj.setDate(videoCall.getDate());
            videoCallObj.setStart_time(videoCall.getStart_time());
            videoCallObj.setEnd_time(videoCall.getEnd_time());
            videoCallObj.setUpdate_id(updateId);
            // Converted to text only when present, so a missing value is stored as null rather
            // than being passed to String.valueOf.
            if (videoCall.getCall_active() != null) {
                videoCallObj.setCall_active(String.valueOf(videoCall.getCall_active()));
            } else {
                videoCallObj.setCall_active(null);
            }
            videoCallObj.setUpdated_at(videoCall.getUpdated_at());
            videoCallObj.setCreated_at(videoCall.getCreated_at());
            db.videoCallDao().insert(videoCallObj);
        }
    }

    /**
     * For each document, writes its option, witness, read-confirmation, signature and date rows
     * first and the document row last. Most child rows are keyed by the document's id. Witnesses
     * take their document id from the witness DTO, and witnesses and signatures also carry
     * updateId.
     */
    public void storeDocuments(List<CaseUpdateDocumentDto> docList, long updateId){

        for (CaseUpdateDocumentDto d :  docList) {


            //UpdateCaseParentUpdateChildDocument
            Document document = new Document(updateId,
                    d.id,
                    d.filename,
                    d.created_at,
                    d.updated_at,
                    d.read_at);
            Log.d(TAG, "storeDocuments: filename " + document.getFilename());

            //AddActions
            if (d.actions != null) {

                //UpdateOptions
                if (d.actions.options != null && d.actions.options.size() > 0) {
                    for(CaseUpdateDocumentOptionsDto o: d.actions.options){
                        DocumentOption documentOption = new DocumentOption();
                        documentOption.setDocumentId(d.id);
                        documentOption.setName(o.file);
                        documentOption.setName(o.name);
                        documentOption.setDocumentId(d.id);
                        documentOption.setId(o.id);
                        db.documentDao().insert(documentOption);

                    }
                }

                //UpdateWitnesses
                if (d.actions.witnesses != null) {
                    for (CaseUpdateDocumentWitnessesDto w : d.actions.witnesses) {

                        // A fresh address object is built for every witness, so a witness without
                        // an address still gets JSON text, serialised from a newly constructed
                        // DTO.
                        CaseUpdateDocumentWitnessesAddressDto address_db = new CaseUpdateDocumentWitnessesAddressDto();
                        if (w.address != null) {
                            address_db.town = w.address.town;
                            address_db.postcode = w.address.postcode;
                            address_db.street_name = w.address.street_name;
                            address_db.house_number = w.address.house_number;
                        }
                        // Gson turns the copied address into the text stored on the witness row;
                        // by default Gson leaves null fields out of that text.
                        Gson gson = new Gson();
                        String jsonInput = gson.toJson(address_db);

                        // The address goes in as that JSON text, and updateId links the witness to
                        // the parent update.
                        Witness witness = new Witness(
                                w.id,
                                null,
                                null,
                                null,
                                jsonInput,
                                w.tag,
                                w.document_id,
                                updateId,
                                w.user_id,
                                w.signature_id,
                                w.signed_at);

                        db.witnessDao().insert(witness);

                    }
                }

                if (d.actions.read_confirmations != null) {

                    for (CaseUpdateReadConfirmationRequestDto r : d.actions.read_confirmations) {
                        DocumentReadConfirmation documentReadConfirmation = new DocumentReadConfirmation();
                        // A missing or empty name is not set, so the row keeps whatever name a new
                        // DocumentReadConfirmation starts with.
                        if (r.name != null && !r.name.isEmpty()) {
                            documentReadConfirmation.setName(r.name);
                        }
                        documentReadConfirmation.setId(r.id);
                        documentReadConfirmation.setDocumentId(d.id);
                        documentReadConfirmation.setConfirmedReadAt(r.confirmed_read_at);
                        documentReadConfirmation.setPartyName(r.party_name);
                        db.documentDao().insert(documentReadConfirmation);
                    }
                }

                // Signatures are saved through the signatories DAO with both the document id and
                // the update id; a null or empty list skips them.
                if (d.actions.signatures != null && d.actions.signatures.size() > 0) {

                    for (CaseUpdateDocumentSignatureDto s : d.actions.signatures) {
                        DocumentSignature documentSignature = new DocumentSignature();
                        // As with read confirmations, only a non-empty name is copied.
                        if (s.name != null && !s.name.isEmpty()) {
                            documentSignature.setName(s.name);
                        }
                        documentSignature.setDocumentId(d.id);
                        documentSignature.setId(s.id);
                        documentSignature.setSigned_at(s.signed_at);
                        documentSignature.setUpdateId(updateId);
                        documentSignature.setWitness(s.witness);
                        documentSignature.setUser_id(s.user_id);
                        db.signatoriesDao().save(documentSignature);
                    }
                }

                // Each date row takes its id and name from the server and is linked to the
                // document by d.id.
                if (d.actions.dates != null && d.actions.dates.size() > 0) {

                    for (CaseUpdateDocumentDatesDto dt : d.actions.dates) {
                        DocumentDates documentDates = new DocumentDates();
                        documentDates.setId(dt.id);
                        documentDates.setDocumentId(d.id);
                        documentDates.setName(dt.name);
                        db.documentDao().insertDates(documentDates);

                    }
                }

            }
            // The document row is inserted only after all of its action rows.
            db.documentDao().insert(document);
        }
    }

    /**
     * Fetches the selected case and merges it into the database, blocking until the worker thread
     * finishes and then closing progressDialog if one was given. Unlike refreshCaseData, a newer
     * local update is sent to the server instead of being overwritten, and questionnaires are
     * compared the same way. When the case has a stored organisation, its information is fetched
     * in the background.
     */
    public void refreshCaseDataForUser(Dialog progressDialog){
        final Context context = this.context;

        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // The token is captured once here and reused for the organisation and update requests made
        // inside the Runnable; the questionnaire upload reads it from preferences again.
        String caseToken = sharedPref.getString("LOGIN_TOKEN", "DEFAULTVALUE!!!");

        // Captured before the Runnable starts; this is the id removed locally on a 404.
        long case_id = sharedPref.getLong("SELECTED_CASE_ID", 0);



        Runnable runnableCode = new Runnable() {
            @Override
            public void run() {
                // only sync while a user is logged in
                if (db.loginCredentialsDao().getLoginCredentialsSync() != null) {

                    Call<UpdateCaseDto> updateCaseDtoCall = getDataForCase();
                    Response<UpdateCaseDto> response;
                    try {
                        response = updateCaseDtoCall.execute();

                        // Same handling as refreshCaseData: the case's updates and the case are
                        // deleted and the case list is opened. The null error body then skips
                        // saveCase.
                        if (response.code() == 404) {
                            db.updateDao().deleteAllUpdatesForCase(case_id);
                            db.caseDao().deleteCaseById(case_id);

                            Intent casesActivity = new Intent(context, CaseSelectionActivity.class);
                            casesActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(casesActivity);

                        }

                        UpdateCaseDto body = response.body();
                        if (body != null) {
                            saveCase(body);
                        }

                    } catch (IOException e) {
                        // A network failure is logged and nothing is written.
                        Timber.e(e);
                    }


                }

            }

            // Runs on the sync worker. It first handles the case's organisation, then writes the
            // case row, then walks the updates in body.updates, which is iterated directly and so
            // has to be a list.
            private void saveCase(UpdateCaseDto body) {

                // The organisation stored for this case, or null. When none is stored, the
                // preference write and the information request below are both skipped.
                Organisation organisation = db.informationDao().getSyncOrganisationForCase(body.id);
                if(organisation != null) {

                    SharedPreferences.Editor editor = context.getSharedPreferences(
                            context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit();
                    // Stores the organisation's integer signature_name value under
                    // HAS_ORG_QUESTIONNAIRE_NAMES; apply() writes it asynchronously.
                    editor.putInt("HAS_ORG_QUESTIONNAIRE_NAMES", organisation.getSignature_name());
                    editor.apply();

                    // enqueue returns at once, so the case and its updates below are written
                    // without waiting for this request.
                    IncaseApiClient.getAuthorizedInstance(caseToken, false).getOrganisationApi()
                            .getInformation(organisation.getId())
                            .enqueue(new retrofit2.Callback<InformationDto>() {
                                @Override
                                public void onResponse(Call<InformationDto> call, Response<InformationDto> response) {
                                    // On success, a clone of the call is executed on a new
                                    // executor, because a Retrofit Call cannot be executed twice,
                                    // and its body is saved. This keeps the blocking request and
                                    // the Room insert off the callback thread.
                                    if (response.isSuccessful()) {
                                        ExecutorService executor = Executors.newSingleThreadExecutor();
                                        executor.execute(() -> {
                                            // A local, so an IOException leaves it null rather
                                            // than holding another sync's organisation.
                                            InformationDto informationDto = null;
                                            try {
                                                informationDto = call.clone().execute().body();
                                            } catch (IOException e) {

                                            }
                                            if (informationDto != null) {
                                                // The information row is tied to this case through
                                                // body.id, passed as its last field.
                                                Information info = new Information(informationDto.getId(),
                                                        informationDto.getTerms_and_conditions(),
                                                        informationDto.getPrivacy_policy(),
                                                        informationDto.getAbout_us(),
                                                        informationDto.getAbout_in_case(),
                                                        informationDto.getContact_us(),
                                                        informationDto.getOrganisation_id(),
                                                        body.id
                                                );
                                                db.informationDao().insert(info);
                                            }
                                        });
                                        // shutdown only stops new tasks from being accepted; the
                                        // queued request still runs, and nothing waits for it.
                                        executor.shutdown();
                                    }
                                }

                                // A failed information request is ignored, and the case sync
                                // carries on regardless.
                                @Override
                                public void onFailure(Call<InformationDto> call, Throwable t) {

                                }
                            });
                }

                // The case row is written whatever happened with the organisation, and before any
                // of its updates.
                Case aCase = new Case(body.id,
                        body.title,
                        body.subject,
                        body.case_type,
                        body.solicitor,
                        body.outstandingUpdates);

                db.caseDao().insert(aCase);

                //UpdateCaseParentUpdates

                for (CaseUpdateDto u : body.updates) {

                    // Null when this update has never been stored. It is read before any of the
                    // update's children are written.
                    CaseUpdate syncUpdate = db.updateDao().getSyncUpdate(u.id);
                    // Example: stored 14:30 and server 14:00 makes localIsNewer true. Equal times,
                    // or no stored row, make it false, and the server copy wins.
                    boolean localIsNewer = syncUpdate != null && syncUpdate.getUpdated_at().after(u.updated_at);


                    // The newer local state is sent to the server. In this pass, the update's
                    // documents and video calls are not refreshed from the server.
                    if (localIsNewer) {

                        CaseUpdatesApi caseUpdatesApi = IncaseApiClient.getAuthorizedInstance(caseToken, false).getCaseUpdatesApi();
                        // Cleared first because these are shared fields; otherwise values from the
                        // previous update in the loop could be sent with this one.
                        readAt = null;
                        completedAt = null;
                        updatedAt = null;
                        if (syncUpdate.getRead_at() != null) {
                            readAt = syncUpdate.getRead_at();
                        }
                        // updated_at is built from the completion time, and from null when the
                        // update has not been completed.
                        if (syncUpdate.getCompleted_at() != null) {
                            completedAt = syncUpdate.getCompleted_at();
                            updatedAt = syncUpdate.getCompleted_at();
                        }

                        JsonObject caseUpdateRead = new JsonObject();
                        caseUpdateRead.addProperty("read_at", DateUtils.toISO8601UTC(readAt));
                        caseUpdateRead.addProperty("rating", syncUpdate.getRating());
                        caseUpdateRead.addProperty("completed_at", DateUtils.toISO8601UTC(completedAt));
                        caseUpdateRead.addProperty("updated_at", DateUtils.toISO8601UTC(updatedAt));
                        caseUpdateRead.addProperty("todo", syncUpdate.getTodo());

                        // Sent asynchronously. The response is not acted on and a failure is only
                        // logged, so the local row stays as it is either way.
                        caseUpdatesApi.updateCaseUpdate(u.id, caseUpdateRead).enqueue(new retrofit2.Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                response.isSuccessful();
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                Log.d("DESK DRAWER", "Case updated failed!!!");
                            }
                        });
                    } else {
                        // Documents are written here exactly as in storeDocuments, linked to u.id.
                        if (u.documents != null) {

                            for (CaseUpdateDocumentDto d : u.documents) {


                                //UpdateCaseParentUpdateChildDocument
                                Document document = new Document(u.id,
                                        d.id,
                                        d.filename,
                                        d.created_at,
                                        d.updated_at,
                                        d.read_at);
                                Log.d(TAG, "saveCase: doc" + document.getFilename());

                                //AddActions
                                if (d.actions != null) {

                                    //UpdateOptions
                                    if (d.actions.options != null && d.actions.options.size() > 0) {
                                        for(CaseUpdateDocumentOptionsDto o: d.actions.options){
                                            DocumentOption documentOption = new DocumentOption();
                                            documentOption.setDocumentId(d.id);
                                            documentOption.setName(o.file);
                                            documentOption.setName(o.name);
                                            documentOption.setDocumentId(d.id);
                                            documentOption.setId(o.id);
                                            db.documentDao().insert(documentOption);

                                        }
                                    }

                                    //UpdateWitnesses
                                    if (d.actions.witnesses != null) {
                                        for (CaseUpdateDocumentWitnessesDto w : d.actions.witnesses) {

                                            CaseUpdateDocumentWitnessesAddressDto address_db = new CaseUpdateDocumentWitnessesAddressDto();
                                            if (w.address != null) {
                                                address_db.town = w.address.town;
                                                address_db.postcode = w.address.postcode;
                                                address_db.street_name = w.address.street_name;
                                                address_db.house_number = w.address.house_number;
                                            }
                                            Gson gson = new Gson();
                                            String jsonInput = gson.toJson(address_db);

                                            Witness witness = new Witness(
                                                    w.id,
                                                    null,
                                                    null,
                                                    null,
                                                    jsonInput,
                                                    w.tag,
                                                    w.document_id,
                                                    u.id,
                                                    w.user_id,
                                                    w.signature_id,
                                                    w.signed_at);

                                            db.witnessDao().insert(witness);

                                        }
                                    }

                                    if (d.actions.read_confirmations != null) {

                                        for (CaseUpdateReadConfirmationRequestDto r : d.actions.read_confirmations) {
                                            DocumentReadConfirmation documentReadConfirmation = new DocumentReadConfirmation();
                                            if (r.name != null && !r.name.isEmpty()) {
                                                documentReadConfirmation.setName(r.name);
                                            }
                                            documentReadConfirmation.setId(r.id);
                                            documentReadConfirmation.setDocumentId(d.id);
                                            documentReadConfirmation.setConfirmedReadAt(r.confirmed_read_at);
                                            documentReadConfirmation.setPartyName(r.party_name);
                                            db.documentDao().insert(documentReadConfirmation);

                                        }
                                    }

                                    if (d.actions.signatures != null && d.actions.signatures.size() > 0) {

                                        for (CaseUpdateDocumentSignatureDto s : d.actions.signatures) {
                                            DocumentSignature documentSignature = new DocumentSignature();
                                            if (s.name != null && !s.name.isEmpty()) {
                                                documentSignature.setName(s.name);
                                            }
                                            documentSignature.setDocumentId(d.id);
                                            documentSignature.setId(s.id);
                                            documentSignature.setSigned_at(s.signed_at);
                                            documentSignature.setUpdateId(u.id);
                                            documentSignature.setWitness(s.witness);
                                            documentSignature.setUser_id(s.user_id);
                                            db.signatoriesDao().save(documentSignature);
                                        }
                                    }

                                    if (d.actions.dates != null && d.actions.dates.size() > 0) {

                                        for (CaseUpdateDocumentDatesDto dt : d.actions.dates) {
                                            DocumentDates documentDates = new DocumentDates();
                                            documentDates.setId(dt.id);
                                            documentDates.setDocumentId(d.id);
                                            documentDates.setName(dt.name);
                                            db.documentDao().insertDates(documentDates);

                                        }
                                    }

                                }
                                db.documentDao().insert(document);
                            }
                        }

                        // Video calls are copied as in storeVideoCalls, with call_active turned
                        // into text only when present, linked to u.id.
                        if (u.videocalls != null) {
                            for (VideoCallDto videoCall : u.videocalls) {

                                VideoCall videoCallObj = new VideoCall();
                                videoCallObj.setId(videoCall.getId());
                                videoCallObj.setSession_id(videoCall.getSession_id());
                                videoCallObj.setDate(videoCall.getDate());
                                videoCallObj.setStart_time(videoCall.getStart_time());
                                videoCallObj.setEnd_time(videoCall.getEnd_time());
                                videoCallObj.setUpdate_id(u.id);
                                if (videoCall.getCall_active() != null) {
                                    videoCallObj.setCall_active(String.valueOf(videoCall.getCall_active()));
                                } else {
                                    videoCallObj.setCall_active(null);
                                }
                                videoCallObj.setUpdated_at(videoCall.getUpdated_at());
                                videoCallObj.setCreated_at(videoCall.getCreated_at());
                                db.videoCallDao().insert(videoCallObj);
                            }
                        }
                    }


                    // Questionnaires are handled whether or not the update itself was newer
                    // locally.
                    if (u.questionnaires != null) {
                        for (CaseUpdateQuestionnairesDto questionnaireDto : u.questionnaires) {
                            // The lookup runs on its own one-thread executor and this loop waits
                            // for it, so quest holds this questionnaire's stored row, or null,
                            // before the comparison below.
                            ExecutorService questionnaireExecutor = Executors.newSingleThreadExecutor();
                            questionnaireExecutor.execute(() -> quest = db.questionnairesDao().getSyncQuestionnaire(questionnaireDto.getId()));
                            questionnaireExecutor.shutdown();
                            try {
                                questionnaireExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                            } catch (InterruptedException e) {
                            }


                            // Example: stored updated_at 09:15 and server 09:00 sends the local
                            // answers up. With no stored row, or a server time that is equal or
                            // later, the server copy is written instead.
                            if (quest != null && quest.getUpdated_at().after(questionnaireDto.getUpdated_at())) {
                                String questionnaireValue = "";
                                if (quest != null) {
                                    questionnaireValue = quest.getValue();
                                }
                                JSONObject json = null;
                                // An empty or blank value skips the upload entirely. If the value
                                // is not valid JSON, json stays null after the logged exception
                                // and nothing is sent.
                                if (questionnaireValue != null && !questionnaireValue.trim().isEmpty()) {
                                    try {
                                        json = new JSONObject(questionnaireValue);
                                    } catch (JSONException e) {
                                        Timber.e(e);
                                    }

                                    if (json != null) {
                                        // The org.json object is converted to Gson's JsonObject by
                                        // parsing its text again, and the upload is given that
                                        // Gson object. updated_at is then set to the stored
                                        // questionnaire's time, so the request carries the local
                                        // modification time.
                                        JsonParser parser = new JsonParser();
                                        JsonObject parsed = (JsonObject) parser.parse(json.toString());

                                        parsed.addProperty("updated_at", DateUtils.toISO8601UTC(quest.getUpdated_at()));


                                        // The token is read from preferences again here, with its
                                        // own default, rather than reusing caseToken.
                                        IncaseApiClient.getAuthorizedInstance(context.getSharedPreferences(
                                                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).getString("LOGIN_TOKEN", "DEFAULT!!!"),
                                                false).getQuestionnaireApi().updateQuestion(
                                                questionnaireDto.getId(),
                                                parsed)
                                                .enqueue(new retrofit2.Callback<ResponseBody>() {
                                                    // The outcome of the upload is only logged; the
                                                    // stored questionnaire is left as it is either way.
                                                    @Override
                                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                                        if (response.isSuccessful()) {
                                                            Log.d(TAG, "Questionnaire successfully uploaded");
                                                        } else {
                                                            Log.d(TAG, "Fail to upload Questionnaire");
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                                        Log.d(TAG, "Questionnaire upload connection failed");
                                                    }
                                                });
                                    }
                                }
                            } else {

                                // The server copy is stored when it is not older than the local
                                // one: the questionnaire row first, then its questions, then its
                                // signatures.
                                app.uk.co.incase.mayowynnebaxter.roommodel.Questionnaires questionnaires = new app.uk.co.incase.mayowynnebaxter.roommodel.Questionnaires(
                                        questionnaireDto.getId(),
                                        questionnaireDto.getName(),
                                        questionnaireDto.getQuestionnaire_id(),
                                        questionnaireDto.getUpdate_id(),
                                        questionnaireDto.getSignatures(),
                                        questionnaireDto.getRequired_signatures(),
                                        questionnaireDto.getCompleted_at(),
                                        questionnaireDto.getCreated_at(),
                                        questionnaireDto.getUpdated_at()
                                );
                                db.questionnairesDao().insert(questionnaires);

                                if (questionnaireDto.getQuestions() != null) {
                                    for (QuestionValue question : questionnaireDto.getQuestions()) {
                                        if (question == null) {
                                            break;
                                        }
                                        Question insert = new Question(
                                                question.getId(),
                                                question.getName(),
                                                question.getTags(),
                                                question.getType(),
                                                question.getJsonValue(),
                                                question.getQuestion(),
                                                questionnaireDto.getId(),
                                                questionnaireDto.getQuestionnaire_id(),
                                                questionnaireDto.getUpdate_id(),
                                                questionnaireDto.getName(),
                                                question.isRequired(),
                                                question.getInformation(),
                                                question.isRule(),
                                                question.isEnabled(),
                                                question.getSkipTo(),
                                                question.getSkipToYes(),
                                                question.getSkipToNo()
                                        );

                                        db.questionsDao().insert(insert);
                                    }
                                }

                                if (questionnaireDto.getQuestionnaire_signatures() != null && !questionnaireDto.getQuestionnaire_signatures().isEmpty()) {
                                    for (QuestionnaireSignaturesDto questionnaireSignature : questionnaireDto.getQuestionnaire_signatures()) {
                                        QuestionnaireSignature signature = new QuestionnaireSignature();
                                        signature.setId(questionnaireSignature.getId());
                                        signature.setPath(questionnaireSignature.getPath());
                                        signature.setName(questionnaireSignature.getName());
                                        signature.setFilename(questionnaireSignature.getFilename());
                                        signature.setUser_id(questionnaireSignature.getUserId());
                                        signature.setSigned(questionnaireSignature.isSigned());
                                        signature.setQuestionnaire_id(questionnaireDto.getId());
                                        db.questionnairesDao().insertQuestionnaireSignature(signature);
                                    }


                                }
                            }
                            // Attachments are written in both branches, including when the local
                            // questionnaire was newer and was uploaded instead.
                            if (questionnaireDto.getAttachments() != null) {
                                for (QuestionnaireAttachmentsDto attachment : questionnaireDto.getAttachments()) {
                                    if (attachment == null) {
                                        break;
                                    }
                                    QuestionnaireAttachments insert = new QuestionnaireAttachments(
                                            attachment.getId(),
                                            attachment.getPath(),
                                            attachment.getFilename(),
                                            attachment.getQuestion_id(),
                                            attachment.getQuestionnaire_id(),
                                            attachment.getCreated_at(),
                                            attachment.getUpdated_at(),
                                            null
                                    );
                                    db.questionnairesDao().insertAttachment(insert);
                                }

                            }
                        }
                    }
                    // Unless the newer local row was sent instead, the update row is rewritten
                    // from the server values, after its children, and linked to this case.
                    CaseUpdate caseUpdate = new CaseUpdate(
                            u.id,
                            u.type,
                            u.title,
                            u.summary,
                            u.rating,
                            u.todo,
                            u.read_at,
                            u.completed_at,
                            u.created_at,
                            u.updated_at,
                            aCase.getId(),
                            u.sender_name
                    );
                    if (!localIsNewer) {
                        db.updateDao().insert(caseUpdate);
                    }
                }


            }

        };

        // Same blocking wait as refreshCaseData. The dialog is dismissed only after the worker
        // ends, though requests enqueued inside it may still be running.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(runnableCode);
        executor.shutdown();
        try {
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException e) {
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * True when at least one read confirmation is stored for the document's id.
     */
    private boolean haveAlreadyStoredReadConfirmation(CaseUpdateDocumentDto d) {
        return db.documentDao().countReadConfirmationsFor(d.id) > 0;
    }

    /**
     * True when at least one option is stored for the document's id.
     */
    private boolean haveAlreadyStoredOptions(CaseUpdateDocumentDto d) {
        return db.documentDao().countOptionsFor(d.id) > 0;
    }

    /**
     * Builds, but does not run, the request for a user's cases; the caller executes it. A user_id
     * of -1 means the int saved under USER_ID in preferences, widened to long, and if that key is
     * missing the request goes out with -1.
     */
    public Call<UserCaseDto> getAllCasesForUser(long user_id) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String caseToken = sharedPref.getString("LOGIN_TOKEN", "DEFAULTVALUE!!!");

        long userId;

        if (user_id == -1) {
            SharedPreferences prefs = context.getSharedPreferences(
                    context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            userId = prefs.getInt("USER_ID", -1);
        } else {
            userId = user_id;
        }

        return IncaseApiClient.getAuthorizedInstance(caseToken, true).getUsersApi().getCases(userId, OrgIdentifier.ORG_IDENTIFIER);
    }

    /**
     * Builds, without running, the request for the case saved under SELECTED_CASE_ID, using 0 when
     * none is saved. The token and id are read afresh on each call, so a case selected after an
     * earlier call is used by the next one.
     */
    public Call<UpdateCaseDto> getDataForCase() {
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String caseToken = sharedPref.getString("LOGIN_TOKEN", "DEFAULTVALUE!!!");
        long case_id = sharedPref.getLong("SELECTED_CASE_ID", 0);

        return IncaseApiClient.getAuthorizedInstance(caseToken, false).getUsersApi().getDataForCase(case_id);

    }

    public LiveData<List<Case>> getAllCases() {
        return db.caseDao().getAllCases();
    }

    /**
     * Looks the witness up by document id and signatory id through the witness DAO.
     */
    public LiveData<Witness> getWitnessBySignatoryId(long docId, String witnessId) {
        return db.witnessDao().getWitnessByDocumentIdAndSignatoryId(docId, witnessId);
    }


    /**
     * This method matches case in local db with an entry in API and
     * will delete from local DB if not found in API response
     */
    public void refreshCasesForUser(Dialog progressDialog) {
        final Context context = this.context;
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Read once and used for the whole refresh.
        String caseToken = sharedPref.getString("LOGIN_TOKEN", "DEFAULTVALUE!!!");


        CaseUpdatesApi caseUpdatesApi = IncaseApiClient.getAuthorizedInstance(caseToken, false).getCaseUpdatesApi();


        Runnable runnableCode = new Runnable() {
            @Override
            public void run() {
                // only sync while a user is logged in
                LoginCredentials loginCredentialsSync = db.loginCredentialsDao().getLoginCredentialsSync();
                if (loginCredentialsSync != null) {
                    // Local cases are read before the request so they can be matched against the
                    // server list.
                    List<Case> allCases = db.caseDao().getAllCasesSync();
                    List<Case> casesToDeleteFromDb = new ArrayList<>();

                    // The stored login id is passed; if it is -1, getAllCasesForUser falls back to
                    // USER_ID in preferences.
                    Call<UserCaseDto> getCases = getAllCasesForUser(loginCredentialsSync.id);
                    UserCaseDto userCaseDto;
                    try {
                        Response<UserCaseDto> casesResponse = getCases.execute();
                        // A non-2xx reply yields a null body and is handled the same as an
                        // IOException.
                        userCaseDto = casesResponse.body();
                    } catch (IOException e) {
                        Timber.e(e);
                        userCaseDto = null;
                    }

                    // Deletion is decided only inside this branch, so a failed fetch leaves
                    // casesToDeleteFromDb empty and removes no local case.
                    if (userCaseDto != null) {

                        SharedPreferences.Editor editor = context.getSharedPreferences(
                                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit();
                        editor.putString("USER_NAME", userCaseDto.getName());
                        editor.apply();
                        // Example: local cases 1, 2 and 3 with server cases 2, 3 and 4 mark case 1
                        // for deletion, and case 4 is added by the save loop below. Each local
                        // case is compared with every server case.
                        for (Case caseLocal : allCases) {

                            boolean existedInResponse = false;
                            for (CaseDto caseApi : userCaseDto.getCases()) {
                                if (caseApi.id == caseLocal.getId()) {
                                    existedInResponse = true;
                                }
                            }
                            if (!existedInResponse) {
                                casesToDeleteFromDb.add(caseLocal);
                            }
                        }
                        // Each server case is wrapped as an UpdateCaseDto with no updates and
                        // saved. The try means one failing case does not stop the rest from being
                        // saved.
                        for (CaseDto caseDto : userCaseDto.getCases()) {
                            try {

                                UpdateCaseDto updateCaseDto = new UpdateCaseDto();

                                updateCaseDto.setId(caseDto.id);
                                updateCaseDto.setTitle(caseDto.title);
                                updateCaseDto.setSubject(caseDto.subject);
                                updateCaseDto.setCompany(caseDto.company);
                                updateCaseDto.setUpdates(null);
                                updateCaseDto.setCase_type(caseDto.case_type);
                                updateCaseDto.setSolicitor(caseDto.solicitor);
                                updateCaseDto.setOrganisation(caseDto.organisation);
                                updateCaseDto.setOutstandingUpdates(caseDto.outstanding_updates);

                                saveCase(updateCaseDto);
                            } catch (Exception e) {
                                Log.e("DeskDrawer", "refreshCaseDataForUser:run: ", e);
                            }
                        }
                    }
                    // Each missing case has its updates deleted before the case row itself.
                    if (casesToDeleteFromDb.size() > 0) {

                        for (Case aCase : casesToDeleteFromDb) {

                            db.updateDao().deleteAllUpdatesForCase(aCase.getId());
                            db.caseDao().delete(aCase);
                        }
                    }

                }
            }

            // Writes the organisation row and then the case row. No updates are written here, and
            // the DTO's updates list is not read.
            private void saveCase(UpdateCaseDto body) {

                // An Organisation row is inserted even when the case has none, holding only the
                // values a new Organisation starts with.
                Organisation organisation = new Organisation();
                if(body.organisation != null) {
                    organisation.setId(body.organisation.getId());
                    organisation.setDefault_type(body.organisation.getDefault_type());
                    organisation.setName(body.organisation.getName());
                    organisation.setTelephone(body.organisation.getTelephone());
                    organisation.setLongitude(body.organisation.getLongitude());
                    organisation.setLatitude(body.organisation.getLatitude());
                    organisation.setCaseId(body.id);
                    // When the organisation has no features block, signature_name is stored as 0.
                    if (body.organisation.getFeatures() != null) {
                        organisation.setSignature_name(body.organisation.getFeatures().getSignature_name());
                    } else {
                        organisation.setSignature_name(0);
                    }

                }
                db.caseDao().insert(organisation);

                Case aCase = new Case(body.id,
                        body.title,
                        body.subject,
                        body.case_type,
                        body.solicitor,
                        body.outstandingUpdates);

                db.caseDao().insert(aCase);
            }




        };

        // Blocks until the Runnable finishes, then closes the dialog if one was given.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(runnableCode);
        executor.shutdown();
        try {
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException e) {
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public static final String TAG = "DeskDrawer";
    /**
     * Set by getInstance. Declared volatile so a thread reading it sees the fully constructed
     * object.
     */
    private static volatile DeskDrawer instance;
    private AppDatabase db;
    /**
     * Used for preferences, string resources and starting the case list. It is the context passed
     * to the first getInstance call.
     */
    private final Context context;


    /**
     * Private, so instances come only from getInstance. Opens the database through
     * AppDatabase.getDatabase with the given context.
     */
    private DeskDrawer(Context context) {
        this.context = context;
        db = AppDatabase.getDatabase(context);
    }
}
