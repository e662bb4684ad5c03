/*
 * Shows a multiple-choice question as a checkable list built from the stored options and, on Next,
 * writes each choice's checked state back into a copy of the stored JSON value off the main thread
 * before passing it to the host. The question comes from arguments or a constructor. The host must
 * implement QuestionActionListener and be a QuestionnaireActivityNew, and views are configured in
 * onCreateView after binding. List rows and the stored choices array are linked only by index, so
 * the option order from MultiSelectQuestionValue must match the order of the choices array.
 */
package app.uk.co.incase.mayowynnebaxter.ui.questiontypes;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.uk.co.incase.mayowynnebaxter.R;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.MultiSelectQuestionValue;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.QuestionValueOption;
import app.uk.co.incase.mayowynnebaxter.roommodel.Question;
import app.uk.co.incase.mayowynnebaxter.roommodel.QuestionActionListener;
import app.uk.co.incase.mayowynnebaxter.utilities.ListViewUtils;
import app.uk.co.incase.mayowynnebaxter.utilities.QuestionnaireUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class MultiSelectFragment extends Fragment {

  @BindView(R.id.question_next_button)
  Button questionNextButton;
  @BindView(R.id.multi_selection_options_layout2)
  ListView multiSelectList;
  @BindView(R.id.send_progress_bar)
  ProgressBar progressBar;
  private QuestionActionListener questionActionListener;
  private Question question;
  private View view;
  /**
   * Rebuilt on each tap; it keeps its previous contents if the stored value fails to parse.
   */
  private JSONObject jsonObject = new JSONObject();

  /**
   * The listener given here is replaced in onAttach by the host context.
   */
  public MultiSelectFragment(Question question, QuestionActionListener questionActionListener) {
    this.question = question;
    this.questionActionListener = questionActionListener;
  }

  public MultiSelectFragment(Question question) {
    this.question = question;
  }

  public MultiSelectFragment() {
  }

  /**
   * Only this path keeps the question across framework recreation, which uses the no-argument
   * constructor and restores just the arguments.
   */
  public static MultiSelectFragment newInstance(Question question) {
    MultiSelectFragment f = new MultiSelectFragment();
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

    view = inflater.inflate(R.layout.question_multi_select, container, false);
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
    // disabled, the list and every other view are disabled and Next is hidden.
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

    MultiSelectQuestionValue multiSelect = new MultiSelectQuestionValue(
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

    // Row i of the list shows option i's name, which lets the restored checks and the click
    // handler match rows to options by index.
    List<QuestionValueOption> options = multiSelect.getOptions();

    List<String> optionsList = new ArrayList<>();

    for (int i = 0; i < options.size(); i++) {
      optionsList.add(options.get(i).name);
    }

    ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity().getApplicationContext(), R.layout.multiple_choice_item, optionsList);
    // Multiple-choice mode is what lets setItemChecked and getCheckedItemPositions track several
    // rows at once.
    multiSelectList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    multiSelectList.setAdapter(adapter);

    ListViewUtils.justifyListViewHeightBasedOnChildren(multiSelectList);

    // Checks are restored after the adapter is set, from each option's selected flag.
    for (int i = 0; i < options.size(); i++) {
      multiSelectList.setItemChecked(i, options.get(i).selected);
    }

    questionNextButton.setOnClickListener(v -> {
      progressBar.setVisibility(View.VISIBLE);
      // Next is disabled and dimmed before the work starts, so further taps do nothing while this
      // answer is pending.
      questionNextButton.setEnabled(false);
      questionNextButton.setAlpha(0.8f);

      ExecutorService executor = Executors.newSingleThreadExecutor();
      executor.execute(() -> {
        String questionValue = question.getValue();
        boolean isRequired = question.isRequired();

        // Holds only the positions that were touched, and get returns false for any row never
        // checked.
        SparseBooleanArray checked = multiSelectList
                .getCheckedItemPositions();

        try {

          jsonObject = new JSONObject(questionValue);

          if (jsonObject.has("value")) {
            JSONObject valueObject = jsonObject.getJSONObject("value");

            if (valueObject.has("choices")) {
              JSONArray jsonChoicesArray = jsonObject.getJSONObject("value")
                      .getJSONArray("choices");
              // Writes 1 or 0 into each stored choice by index. With three choices and rows 0 and
              // 2 checked, selected becomes 1, 0, 1. A value without a choices array is sent with
              // only required added.
              for (int k = 0; k < jsonChoicesArray.length(); k++) {
                if (checked.get(k)) {
                  jsonObject.getJSONObject("value").getJSONArray("choices")
                          .getJSONObject(k).put("selected", 1);
                } else {
                  jsonObject.getJSONObject("value").getJSONArray("choices")
                          .getJSONObject(k).put("selected", 0);
                }
              }
            }
          }

          jsonObject.put("required", isRequired);

        } catch (JSONException e) {
          Timber.e(e);
        }

        // Both callbacks run on the background thread, next-step notice first and then the send
        // with the progress bar and button.
        if (questionActionListener != null) {
          questionActionListener.onNextClick();
          questionActionListener.onSendQuestionnaire(jsonObject, question, progressBar, questionNextButton);
        }
      });

      // The click handler returns at once; the thread ends with its task.
      executor.shutdown();
    });

    return view;

  }

}
