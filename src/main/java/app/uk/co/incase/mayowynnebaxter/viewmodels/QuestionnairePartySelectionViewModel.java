/*
 * Lists the signatures for one questionnaire. The constructor fetches the Questionnaires
 * repository singleton, and init binds the public signatures LiveData to the given questionnaire
 * id. Signatures is null until init, so the screen observes it only afterwards.
 */
package app.uk.co.incase.mayowynnebaxter.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.uk.co.incase.mayowynnebaxter.repositories.Questionnaires;
import app.uk.co.incase.mayowynnebaxter.roommodel.QuestionnaireSignature;

import java.util.List;

public class QuestionnairePartySelectionViewModel extends AndroidViewModel {
    private final Questionnaires questionnaireRepository;
    public LiveData<List<QuestionnaireSignature>> signatures;

    public QuestionnairePartySelectionViewModel(@NonNull Application application) {
        super(application);
        questionnaireRepository = Questionnaires.getInstance(application);
    }

    public void init(long questionnaireId) {
        signatures = questionnaireRepository.getQuestionnaireSignaturesLiveData(questionnaireId);
    }
}
