/*
 * Shows an information-only questionnaire step and, when Next is tapped, turns the question's
 * stored JSON value into an answer marked as read and hands it to the host. The question arrives
 * through newInstance arguments or a constructor. The host must implement QuestionActionListener
 * and be a QuestionnaireActivityNew, and onCreateView does all view setup after ButterKnife fills
 * the bound fields. The click path runs on a one-off background thread, rewrites the shared
 * jsonObject field and then calls onNextClick followed by onSendQuestionnaire.
 */
package app.uk.co.incase.mayowynnebaxter.ui.questiontypes;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.uk.co.incase.mayowynnebaxter.R;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.QuestionValue;
import app.uk.co.incase.mayowynnebaxter.roommodel.Question;
import app.uk.co.incase.mayowynnebaxter.roommodel.QuestionActionListener;
import app.uk.co.incase.mayowynnebaxter.utilities.DateUtils;
import app.uk.co.incase.mayowynnebaxter.utilities.QuestionnaireUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class InformationFragment extends Fragment {

  @BindView(R.id.question_next_button)
  Button questionNextButton;
  @BindView(R.id.send_progress_bar)
  ProgressBar progressBar;
  private QuestionActionListener questionActionListener;
  private Question question;
  private View view;
  /**
   * Rebuilt on each Next tap; if the stored value fails to parse it keeps whatever the previous
   * tap left, or stays empty on the first tap.
   */
  private JSONObject jsonObject = new JSONObject();

  /**
   * The listener given here is replaced in onAttach by the host context, which must implement the
   * same interface.
   */
  public InformationFragment(Question question, QuestionActionListener questionActionListener) {
    this.question = question;
    this.questionActionListener = questionActionListener;
  }

  public InformationFragment(Question question) {
    this.question = question;
  }

  public InformationFragment() {
  }

  /**
   * Only this path keeps the question when the framework recreates the fragment, since recreation
   * uses the no-argument constructor and restores just the arguments bundle.
   */
  public static InformationFragment newInstance(Question question) {
    InformationFragment f = new InformationFragment();
    Bundle args = new Bundle();
    args.putSerializable("QUESTION", question);
    f.setArguments(args);
    return f;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Fails at attach time, before any view exists, when the host cannot receive answers.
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

    view = inflater.inflate(R.layout.question_information, container, false);
    ButterKnife.bind(this, view);

    QuestionnaireUtils.setQuestionTextView((TextView) view.findViewById(R.id.questionnaire_question), question.getQuestion());

    TextView requiredText = view.findViewById(R.id.questionnaire_required_text);
    requiredText.setVisibility(View.VISIBLE);
    if (question.isRequired()) {
      requiredText.setText(R.string.summary_required_text);
    } else {
      requiredText.setText(R.string.summary_optional_text);
    }

    // Casts the host activity, so a host of any other class throws ClassCastException here. With
    // the questionnaire disabled every view is disabled and Next is hidden, so no answer can be
    // sent from this step.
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

    QuestionValue questionValue = new QuestionValue(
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

    TextView information = view.findViewById(R.id.question_information_text);
    // The information text is only filled when the parsed value has a value object; on a parse
    // error the error is logged and the text stays as inflated.
    try {
      JSONObject jsonObject = new JSONObject(questionValue.getJsonValue());

      if (jsonObject.has("value")) {
        JSONObject jsonValue = jsonObject.getJSONObject("value");
        QuestionnaireUtils.setInformationValue(jsonValue, information);
      }

    } catch (JSONException e) {
      Timber.e(e);
    }

    questionNextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Progress is shown and Next is disabled and dimmed before the background work starts, so
        // further taps do nothing while this answer is pending.
        progressBar.setVisibility(View.VISIBLE);
        questionNextButton.setEnabled(false);
        questionNextButton.setAlpha(0.8f);
        ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {

              String questionValue = question.getValue();
              boolean isRequired = question.isRequired();

              try {

                jsonObject = new JSONObject(questionValue);

                if (jsonObject.has("value")) {
                  JSONObject valueObject = jsonObject.getJSONObject("value");

                  if (valueObject.has("information")) {
                    jsonObject.getJSONObject("value")
                          .put("information", valueObject.getString("information"));
                  }
                  // Stamps the moment of the tap into the value object as read_at, as an ISO-8601
                  // UTC string.
                  Date currentDate = new Date();
                  String dateString = DateUtils.toISO8601UTC(currentDate);
                  jsonObject.getJSONObject("value")
                        .put("read_at", dateString);

                } else {

                  // With no value object, an empty information entry is added and no read_at is
                  // set; for example a stored {} becomes
                  // {"value":{"information":""},"required":true}.
                  JSONObject information = new JSONObject();
                  information.put("information", "");
                  jsonObject.put("value", information);
                }

                jsonObject.put("required", isRequired);

               } catch (JSONException e) {
                  Timber.e(e);
               }

              // Both callbacks run on the background thread: first the next-step notice, then the
              // send, which also receives the progress bar and button.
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
