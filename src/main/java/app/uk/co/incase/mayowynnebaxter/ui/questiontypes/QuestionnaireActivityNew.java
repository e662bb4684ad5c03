package app.uk.co.incase.mayowynnebaxter.ui.questiontypes;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.uk.co.incase.mayowynnebaxter.QuestionnairePartySelectionActivity;
import app.uk.co.incase.mayowynnebaxter.R;
import app.uk.co.incase.mayowynnebaxter.repositories.Questionnaires;
import app.uk.co.incase.mayowynnebaxter.roommodel.Question;
import app.uk.co.incase.mayowynnebaxter.roommodel.QuestionActionListener;
import app.uk.co.incase.mayowynnebaxter.viewmodels.QuestionnaireViewModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Answers one questionnaire (MESSAGE_ID is the questionnaire's id), one question at a time in the
 * fragment for its type; a completed questionnaire shows all its answers read-only. Questions of a
 * type with no fragment are passed over.
 */
public class QuestionnaireActivityNew extends AppCompatActivity implements QuestionActionListener {

  /**
   * 0 when the intent has no MESSAGE_ID.
   */
  private long questionnaireId;
  private app.uk.co.incase.mayowynnebaxter.roommodel.Questionnaires questionnaire;
  private List<Question> questions;
  /**
   * Index into the filtered questions, not the full list; it only moves forward.
   */
  private int currentQuestion;
  /**
   * Starts at -1 so the first complete load always differs from currentQuestion and shows a
   * fragment.
   */
  private int shownQuestion = -1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_questionnaire_new);
    questionnaireId = getIntent().getLongExtra("MESSAGE_ID", 0);
    setTitle(getIntent().getStringExtra("MESSAGE_TITLE"));

    QuestionnaireViewModel viewModel = new ViewModelProvider(this).get(QuestionnaireViewModel.class);
    viewModel.init(questionnaireId);
    viewModel.getQuestionnaireLiveData().observe(this, q -> {
      questionnaire = q;
      showQuestions();
    });
    viewModel.getQuestionList().observe(this, list -> {
      // Questions with no fragment are dropped here, so currentQuestion and isLastQuestion count
      // only questions that can be shown. fragmentFor is called just to test the type.
      List<Question> shown = new ArrayList<>();
      for (Question q : list) {
        if (fragmentFor(q) != null) {
          shown.add(q);
        }
      }
      questions = shown;
      showQuestions();
    });
  }

  /**
   * Null for any type not listed; the filter in onCreate relies on that.
   */
  private static Fragment fragmentFor(Question question) {
    switch (question.getType()) {
      case "information":
        return InformationFragment.newInstance(question);
      case "money":
        return MoneyFragment.newInstance(question);
      case "multiselect":
        return MultiSelectFragment.newInstance(question);
      case "id-check":
        return IdCheckFragment.newInstance(question);
      case "image":
        return ImageFragment.newInstance(question);
      default:
        return null;
    }
  }

  /**
   * Shows the current question once both the questionnaire and its questions are loaded; later
   * emissions of the same data (each answer is stored) leave the shown fragment alone.
   */
  private void showQuestions() {
    // Both observers call this, so whichever arrives second does the first show. An empty list
    // shows nothing.
    if (questionnaire == null || questions == null || questions.isEmpty()
        || shownQuestion == currentQuestion) {
      return;
    }
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    // Everything is removed first, so moving on replaces the question rather than stacking a new
    // one on it.
    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
      transaction.remove(fragment);
    }
    if (isQuestionnaireEnabled()) {
      transaction.add(R.id.questionnaire_container, fragmentFor(questions.get(currentQuestion)));
    } else {
      // Read-only mode puts every question in the container at once.
      for (Question question : questions) {
        transaction.add(R.id.questionnaire_container, fragmentFor(question));
      }
    }
    transaction.commit();
    // Recorded so later emissions for the same index return early.
    shownQuestion = currentQuestion;
  }

  /**
   * Answers can change until the questionnaire is completed.
   */
  public boolean isQuestionnaireEnabled() {
    return questionnaire != null && questionnaire.getCompleted_at() == null;
  }

  /**
   * Matched by id. False while the questions are not loaded.
   */
  public boolean isLastQuestion(Question question) {
    return questions != null && !questions.isEmpty()
        && questions.get(questions.size() - 1).getId().equals(question.getId());
  }

  /**
   * The fragments call this from a worker thread.
   */
  @Override
  public void onNextClick() {
    runOnUiThread(() -> {
      // Stops at the last question; completing is left to onSendQuestionnaire.
      if (currentQuestion < questions.size() - 1) {
        currentQuestion++;
        showQuestions();
      }
    });
  }

  /**
   * Runs on the fragment's worker thread, where the repository's blocking calls belong. After the
   * last question the questionnaire is completed, and its signatures are collected next.
   */
  @Override
  public void onSendQuestionnaire(JSONObject answer, Question question, ProgressBar progressBar,
      Button questionNextButton) {
    Questionnaires repository = Questionnaires.getInstance(this);
    repository.sendQuestionnaire(answer, question, questionnaireId, progressBar, questionNextButton);
    // The completion stamp is sent only after the last answer has been sent.
    if (isLastQuestion(question)) {
      repository.updateQuestionnaireWithCompletedAt(questionnaireId, progressBar, questionNextButton);
      runOnUiThread(() -> {
        // With no signatures required the screen just closes; otherwise party selection opens
        // first.
        if (questionnaire.getRequired_signatures() > 0) {
          Intent intent = new Intent(this, QuestionnairePartySelectionActivity.class);
          intent.putExtra("MESSAGE_ID", questionnaireId);
          startActivity(intent);
        }
        finish();
      });
    }
  }
}
