/*
 * Shows a money-amount question with a text field prefilled from the stored answer and, on Next,
 * builds a GBP amount answer off the main thread and passes it to the host. The question comes
 * from newInstance arguments or a constructor. The host must implement QuestionActionListener and
 * be a QuestionnaireActivityNew, and onCreateView does all view setup after binding. The click
 * handler rewrites the shared jsonObject field before calling onNextClick and then
 * onSendQuestionnaire.
 */
package app.uk.co.incase.mayowynnebaxter.ui.questiontypes;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.uk.co.incase.mayowynnebaxter.R;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.MoneyQuestionValue;
import app.uk.co.incase.mayowynnebaxter.roommodel.Question;
import app.uk.co.incase.mayowynnebaxter.roommodel.QuestionActionListener;
import app.uk.co.incase.mayowynnebaxter.utilities.NumberUtils;
import app.uk.co.incase.mayowynnebaxter.utilities.QuestionnaireUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class MoneyFragment extends Fragment {

  @BindView(R.id.question_next_button)
  Button questionNextButton;
  @BindView(R.id.question_money_et)
  EditText moneyEditText;
  @BindView(R.id.send_progress_bar)
  ProgressBar progressBar;
  private QuestionActionListener questionActionListener;
  private Question question;
  private View view;
  /**
   * Replaced on each tap; it keeps its previous contents when the stored value fails to parse or
   * the text field is no longer bound.
   */
  private JSONObject jsonObject = new JSONObject();

  /**
   * The listener given here is replaced in onAttach by the host context.
   */
  public MoneyFragment(Question question, QuestionActionListener questionActionListener) {
    this.question = question;
    this.questionActionListener = questionActionListener;
}

  public MoneyFragment(Question question) {
    this.question = question;
  }

  public MoneyFragment() {
  }

  /**
   * Only this path keeps the question across framework recreation, which uses the no-argument
   * constructor and restores just the arguments.
   */
  public static MoneyFragment newInstance(Question question) {
    MoneyFragment f = new MoneyFragment();
    Bundle args = new Bundle();
    args.putSerializable("QUESTION", question);
    f.setArguments(args);
    return f;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Fails at attach time when the host cannot receive answers.
    if (context instanceof QuestionActionListener) {
      questionActionListener = (QuestionActionListener) context;
    } else {
      throw new RuntimeException(context.toString()
              + " must implement onQuestionFragmentListener");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      // Arguments, when present, take precedence over a question passed to a constructor.
      question = (Question) getArguments().getSerializable("QUESTION");
    }
    Log.d("MONEY", "CREATE");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    view = inflater.inflate(R.layout.question_money, container, false);
    ButterKnife.bind(this, view);

    QuestionnaireUtils.setQuestionTextView((TextView) view.findViewById(R.id.questionnaire_question), question.getQuestion());

    TextView requiredText = view.findViewById(R.id.questionnaire_required_text);
    requiredText.setVisibility(View.VISIBLE);
    if (question.isRequired()) {
      requiredText.setText(R.string.summary_required_text);
    } else {
      requiredText.setText(R.string.summary_optional_text);
    }

    // Casts the host activity, so a host of any other class throws ClassCastException. When
    // disabled, the whole view tree is disabled and Next is hidden.
    boolean enabled = ((QuestionnaireActivityNew) getActivity()).isQuestionnaireEnabled();
    QuestionnaireUtils.setViewAndChildrenEnabled(view, enabled);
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

    MoneyQuestionValue moneyQuestionValue = new MoneyQuestionValue(
            question.getValue(),
            question.getId(),
            question.getName(),
            question.getTags(),
            question.getType(),
            question.getQuestion(),
            question.isRequired(),
            question.getInformation(),
            question.isRule(),
            question.isEnabled(),
            question.getSkipTo(),
            question.getSkipToYes(),
            question.getSkipToNo());

    // Prefills only when the stored answer carries an amount; otherwise the field stays blank.
    if (moneyQuestionValue.getAmount() != null) {
      moneyEditText.setText(String.valueOf(moneyQuestionValue.getAmount()));
    }

    questionNextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Progress is shown and Next is disabled and dimmed before the work starts, so further
        // taps do nothing while this answer is pending.
        progressBar.setVisibility(View.VISIBLE);
        questionNextButton.setEnabled(false);
        questionNextButton.setAlpha(0.8f);

        ExecutorService executor = Executors.newSingleThreadExecutor();

            executor.execute(() -> {

              String questionValue = question.getValue();
              boolean isRequired = question.isRequired();

              // If the binding has been cleared the answer is not rebuilt, but the listener below
              // is still called with the current jsonObject.
              if (moneyEditText != null) {
                try {

                  jsonObject = new JSONObject(questionValue);
                  JSONObject moneyObject = new JSONObject();

                  // Blank text, or text that NumberUtils.isNumeric rejects, is sent as a JSON null
                  // amount instead of failing; otherwise the text is parsed as a double, so
                  // "12.50" is sent as 12.5.
                  if (moneyEditText.getText().toString().isEmpty() || !NumberUtils.isNumeric(moneyEditText.getText().toString())) {
                      moneyObject.put("amount", JSONObject.NULL);
                  } else {
                    moneyObject.put("amount", Double.valueOf(moneyEditText.getText().toString()));
                  }
                  moneyObject.put("currency", "GBP");

                  // The whole value object is replaced, so any other keys the stored value held
                  // under it are dropped, and currency is always GBP.
                  jsonObject.put("value", moneyObject);
                  jsonObject.put("required", isRequired);

                } catch (JSONException e) {
                  Timber.e(e);
                }
              }

              // Both callbacks run on the background thread, next-step notice first and then the
              // send.
              if (questionActionListener != null) {
                questionActionListener.onNextClick();
                questionActionListener.onSendQuestionnaire(jsonObject, question, progressBar, questionNextButton);
              }
            });

            // The click handler returns at once; the thread ends with its task.
            executor.shutdown();
      }
    });

    return view;

  }

}
