/*
 * Runs the identity-check question screen. onCreateView sets up the texts and buttons from the
 * host QuestionnaireActivityNew and loads any Applicant already kept for the questionnaire into
 * the applicant field, which both check buttons replace and next reads. Database work and checks
 * go through runAndWait, which blocks the calling thread until they end, while the answer on next
 * is built and sent on its own thread without waiting. The host must implement
 * QuestionActionListener and is told onNextClick before onSendQuestionnaire.
 */
package app.uk.co.incase.mayowynnebaxter.ui.questiontypes;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.uk.co.incase.mayowynnebaxter.R;
import app.uk.co.incase.mayowynnebaxter.database.AppDatabase;
import app.uk.co.incase.mayowynnebaxter.roommodel.Applicant;
import app.uk.co.incase.mayowynnebaxter.roommodel.Question;
import app.uk.co.incase.mayowynnebaxter.roommodel.QuestionActionListener;
import app.uk.co.incase.mayowynnebaxter.utilities.DateUtils;
import app.uk.co.incase.mayowynnebaxter.utilities.QuestionnaireUtils;

import butterknife.ButterKnife;

import idcheck.IdCheckService;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Identity-check question. Start runs a check for a new applicant, continue runs it again for the
 * applicant already kept; the outcome is kept as the questionnaire's Applicant row, and next sends
 * value {"id", "applicant_id", "completed_at"}, the shape IdCheckQuestionValue reads.
 */
public class IdCheckFragment extends Fragment {

  Button questionNextButton;
  Button startIdCheckButton;
  Button continueIdCheckButton;
  ProgressBar progressBar;
  private QuestionActionListener questionActionListener;
  private Question question;
  /**
   * Null until a kept row is found or a check runs; while null, continue stays hidden and next
   * sends the stored value without adding a "value" object.
   */
  private Applicant applicant;
  /**
   * Rebuilt from the question's value on each next click; if parsing fails, the object left from
   * before, empty at first, is sent.
   */
  private JSONObject jsonObject = new JSONObject();

  public IdCheckFragment() {
  }

  public static IdCheckFragment newInstance(Question question) {
    IdCheckFragment f = new IdCheckFragment();
    Bundle args = new Bundle();
    args.putSerializable("QUESTION", question);
    f.setArguments(args);
    return f;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof QuestionActionListener) {
      questionActionListener = (QuestionActionListener) context;
    } else {
      throw new RuntimeException(context.toString()
              + " must implement QuestionActionListener");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without arguments question stays null and onCreateView throws on its first use, so instances
    // must come from newInstance.
    if (getArguments() != null) {
      question = (Question) getArguments().getSerializable("QUESTION");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.question_id_check, container, false);
    ButterKnife.bind(this, view);

    QuestionnaireUtils.setQuestionTextView((TextView) view.findViewById(R.id.questionnaire_question), question.getQuestion());

    TextView requiredText = view.findViewById(R.id.questionnaire_required_text);
    requiredText.setVisibility(View.VISIBLE);
    if (question.isRequired()) {
      requiredText.setText(R.string.summary_required_text);
    } else {
      requiredText.setText(R.string.summary_optional_text);
    }

    // The host must also be a QuestionnaireActivityNew, or this cast throws; when it reports the
    // questionnaire disabled, next is hidden.
    boolean enabled = ((QuestionnaireActivityNew) getActivity()).isQuestionnaireEnabled();
    if (enabled) {
      questionNextButton.setVisibility(View.VISIBLE);
      if (((QuestionnaireActivityNew) getActivity()).isLastQuestion(question)) {
        questionNextButton.setText(R.string.btn_finish);
      } else {
        questionNextButton.setText(R.string.questionnaire_btn_next);
      }
    } else {
      questionNextButton.setVisibility(View.GONE);
    }

    AppDatabase db = AppDatabase.getDatabase(getContext());
    // Waits for the lookup, so the visibility test below sees its result.
    runAndWait(() -> applicant = db.applicantDao().getApplicantByQuestionnaireId(question.getQuestionnairesId()));
    continueIdCheckButton.setVisibility(applicant != null ? View.VISIBLE : View.GONE);
    QuestionnaireUtils.setViewAndChildrenEnabled(view, enabled);

    startIdCheckButton.setOnClickListener(v -> runIdCheck(db, null));
    // Reads applicant at click time, and the button is shown only once applicant is non-null, so
    // the check reruns with the latest kept applicant id.
    continueIdCheckButton.setOnClickListener(v -> runIdCheck(db, applicant.getApplicant_id()));

    questionNextButton.setOnClickListener(v -> {
      progressBar.setVisibility(View.VISIBLE);
      questionNextButton.setEnabled(false);
      questionNextButton.setAlpha(0.8f);

      // The send blocks on the network, so the click handler does not wait for it.
      ExecutorService executor = Executors.newSingleThreadExecutor();
      executor.execute(() -> {
        try {
          jsonObject = new JSONObject(question.getValue());
          // Without a kept applicant the stored value is sent as it is.
          if (applicant != null) {
            // For example, a stored value {"value": ""} on a required question is sent as
            // {"value": {"id": <getUser_id()>, "applicant_id": <applicant id>, "completed_at":
            // <now in ISO-8601 UTC>}, "required": true}; put replaces any earlier "value".
            JSONObject value = new JSONObject();
            value.put("id", applicant.getUser_id());
            value.put("applicant_id", applicant.getApplicant_id());
            value.put("completed_at", DateUtils.toISO8601UTC(new Date()));
            jsonObject.put("value", value);
          }
          jsonObject.put("required", question.isRequired());
        } catch (JSONException e) {
          Timber.e(e);
        }

        // Both calls run on the executor thread, not the main thread, onNextClick first.
        if (questionActionListener != null) {
          questionActionListener.onNextClick();
          questionActionListener.onSendQuestionnaire(jsonObject, question, progressBar, questionNextButton);
        }
      });
      // shutdown does not wait; the queued send still runs and the thread ends after it.
      executor.shutdown();
    });

    return view;
  }

  /**
   * The applicant row is keyed by the questionnaire, so a second check replaces the first.
   */
  private void runIdCheck(AppDatabase db, String applicantId) {
    // The click waits here for the check and the insert, so continue is shown only after applicant
    // has been replaced.
    runAndWait(() -> {
      IdCheckService.Result result = IdCheckService.check(applicantId);
      // The signed-in user's id from the stored login credentials is kept with the applicant.
      long userId = db.loginCredentialsDao().getLoginCredentialsSync().id;
      applicant = new Applicant(question.getQuestionnairesId(), result.applicantId, result.accessToken,
              null, result.reviewStatus, userId, question.getQuestionnairesId());
      db.applicantDao().insert(applicant);
    });
    continueIdCheckButton.setVisibility(View.VISIBLE);
  }

  /**
   * Runs the check's database work off the main thread and waits for it.
   */
  private static void runAndWait(Runnable task) {
    ExecutorService executor = Executors.newSingleThreadExecutor();
    executor.execute(task);
    executor.shutdown();
    try {
      // Long.MAX_VALUE nanoseconds makes the wait effectively unbounded; if the waiting thread is
      // interrupted, it logs and returns while the task may still be running, so the caller can
      // read applicant before it is set.
      executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
    } catch (InterruptedException e) {
      Timber.e(e);
    }
  }
}
