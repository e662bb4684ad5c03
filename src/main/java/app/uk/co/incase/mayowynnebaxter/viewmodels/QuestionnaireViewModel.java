/*
 * Backs a questionnaire screen tied to one id. Init stores the id and gets the DeskDrawer
 * singleton. Through setMessageId and refresh, it binds the selected update and the full
 * questionnaire list. Init then binds the questionnaire and its signatures, passing that same id
 * to getUpdate, getQuestionnaireById and getQuestionnaireSignatures alike. GetQuestionList and
 * getQuestionnaireListForUpdate query afresh on each call and return new LiveData objects.
 */
package app.uk.co.incase.mayowynnebaxter.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.uk.co.incase.mayowynnebaxter.repositories.DeskDrawer;
import app.uk.co.incase.mayowynnebaxter.roommodel.CaseUpdate;
import app.uk.co.incase.mayowynnebaxter.roommodel.Question;
import app.uk.co.incase.mayowynnebaxter.roommodel.QuestionnaireSignature;
import app.uk.co.incase.mayowynnebaxter.roommodel.Questionnaires;

import java.util.List;

public class QuestionnaireViewModel extends AndroidViewModel {

    private DeskDrawer deskDrawer;
    private long messageId;
    public LiveData<CaseUpdate> selectedMessage;
    private LiveData<List<Question>> questionList;
    /**
     * Questionnaires here is the roommodel entity type, not the repository of the same name used
     * by other view models.
     */
    private LiveData<List<Questionnaires>> questionnaireList;
    private LiveData<Questionnaires> questionnaireLiveData;
    private LiveData<List<Questionnaires>> questionnaireListForUpdate;
    private LiveData<List<QuestionnaireSignature>> questionnaireSignaturesLiveData;

    public QuestionnaireViewModel(@NonNull Application application) {
        super(application);
    }

    public boolean isInitialized() {
        return messageId > 0 || deskDrawer != null;
    }

    public void init(long id) {
        this.messageId = id;
        deskDrawer = DeskDrawer.getInstance(getApplication().getApplicationContext());
        // Must run after deskDrawer is assigned, since refresh reads it to bind selectedMessage
        // and questionnaireList.
        setMessageId(id);
        questionnaireLiveData = deskDrawer.getQuestionnaireById(messageId);
        questionnaireSignaturesLiveData = deskDrawer.getQuestionnaireSignatures(messageId);
    }

    public LiveData<List<Questionnaires>> getQuestionnaireList() {
        return questionnaireList;
    }

    /**
     * Each call builds new LiveData from deskDrawer and overwrites questionList. A caller should
     * observe the returned object once instead of calling again for every change.
     */
    public LiveData<List<Question>> getQuestionList() {
        questionList =  deskDrawer.getQuestionList(messageId);
        return questionList;
    }

    public LiveData<Questionnaires> getQuestionnaireLiveData() {
        return questionnaireLiveData;
    }

    /**
     * Looks up by the updateId argument, not the stored messageId.
     */
    public LiveData<List<Questionnaires>> getQuestionnaireListForUpdate(long updateId) {
        questionnaireListForUpdate = deskDrawer.getQuestionnairesListForUpdate(updateId);
        return questionnaireListForUpdate;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
        refresh();
    }

    private void refresh() {
        selectedMessage = deskDrawer.getUpdate(messageId);
        // This list is not filtered by messageId; it comes from the unparameterised
        // getQuestionnairesList.
        questionnaireList = deskDrawer.getQuestionnairesList();
    }

    public LiveData<List<QuestionnaireSignature>> getQuestionnaireSignaturesLiveData() {
        return questionnaireSignaturesLiveData;
    }
}
