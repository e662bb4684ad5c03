/*
 * Runs the image question screen: attach opens the system picker, each picked Uri joins the
 * SendImageAdapter list, and next hands that adapter to the upload on a background thread with
 * this fragment as listener. The upload answers through one of the four SendAttachmentListener
 * methods: success builds and sends the answer through the host, and each failure returns the
 * screen to its ready state on the UI thread with a message. The host must implement
 * QuestionActionListener and be a QuestionnaireActivityNew.
 */
package app.uk.co.incase.mayowynnebaxter.ui.questiontypes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.uk.co.incase.mayowynnebaxter.AttachmentElement;
import app.uk.co.incase.mayowynnebaxter.R;
import app.uk.co.incase.mayowynnebaxter.SendImageAdapter;
import app.uk.co.incase.mayowynnebaxter.repositories.Questionnaires;
import app.uk.co.incase.mayowynnebaxter.roommodel.Question;
import app.uk.co.incase.mayowynnebaxter.roommodel.QuestionActionListener;
import app.uk.co.incase.mayowynnebaxter.utilities.QuestionnaireUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Image question. The picked files are the answer: next uploads them through
 * Questionnaires.sendAttachments, which leaves out those already uploaded for the question, and
 * then sends the stored value and goes on as the other question fragments do.
 */
public class ImageFragment extends Fragment implements SendAttachmentListener {

  /**
   * Request code for the picker; onActivityResult ignores results that carry any other code.
   */
  private static final int PICK_ATTACHMENT = 1;

  @BindView(R.id.question_next_button)
  Button questionNextButton;
  @BindView(R.id.question_image_attach_button)
  Button attachButton;
  @BindView(R.id.question_image_attachments)
  RecyclerView attachmentList;
  @BindView(R.id.send_progress_bar)
  ProgressBar progressBar;
  private QuestionActionListener questionActionListener;
  private Question question;
  /**
   * Belongs to the fragment, not the view, so a rebuilt view of the same fragment lists the same
   * picked files.
   */
  private final SendImageAdapter sendImageAdapter = new SendImageAdapter();
  private JSONObject jsonObject = new JSONObject();

  public ImageFragment() {
  }

  public static ImageFragment newInstance(Question question) {
    ImageFragment f = new ImageFragment();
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
    if (getArguments() != null) {
      question = (Question) getArguments().getSerializable("QUESTION");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.question_image, container, false);
    ButterKnife.bind(this, view);

    QuestionnaireUtils.setQuestionTextView((TextView) view.findViewById(R.id.questionnaire_question), question.getQuestion());

    TextView requiredText = view.findViewById(R.id.questionnaire_required_text);
    requiredText.setVisibility(View.VISIBLE);
    if (question.isRequired()) {
      requiredText.setText(R.string.summary_required_text);
    } else {
      requiredText.setText(R.string.summary_optional_text);
    }

    // Casting fails unless the host is a QuestionnaireActivityNew; when the questionnaire is
    // disabled every view is disabled and next is hidden.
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

    attachmentList.setLayoutManager(new LinearLayoutManager(getContext()));
    attachmentList.setAdapter(sendImageAdapter);
    attachButton.setOnClickListener(v -> startActivityForResult(
            new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), PICK_ATTACHMENT));

    questionNextButton.setOnClickListener(v -> {
      progressBar.setVisibility(View.VISIBLE);
      questionNextButton.setEnabled(false);
      questionNextButton.setAlpha(0.8f);

      // The upload blocks on the network, so it runs on the executor; the listener calls come
      // back on that thread.
      Activity activity = getActivity();
      ExecutorService executor = Executors.newSingleThreadExecutor();
      // Passes this fragment as the listener; until one of its callbacks runs, the progress bar
      // stays visible and next stays disabled.
      executor.execute(() -> Questionnaires.sendAttachments(activity, sendImageAdapter, question.getId(),
              question.getQuestionnairesId(), progressBar, question.isRequired(), this));
      executor.shutdown();
    });

    return view;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled pick, empty data or another request code adds nothing; each successful pick adds
    // one attachment for its Uri.
    if (requestCode == PICK_ATTACHMENT && resultCode == Activity.RESULT_OK && data != null) {
      sendImageAdapter.addAttachment(new AttachmentElement(data.getData()));
    }
  }

  /**
   * The files are stored with the question, so the stored value is sent as it is.
   */
  @Override
  public void onSuccessfulResponse() {
    // Runs on the executor thread. For example, a stored value {"value": ""} on an optional
    // question is sent as {"value": "", "required": false}.
    try {
      jsonObject = new JSONObject(question.getValue());
      jsonObject.put("required", question.isRequired());
    } catch (JSONException e) {
      Timber.e(e);
    }

    // onNextClick runs first, then onSendQuestionnaire with the same progress bar and button,
    // still shown busy.
    if (questionActionListener != null) {
      questionActionListener.onNextClick();
      questionActionListener.onSendQuestionnaire(jsonObject, question, progressBar, questionNextButton);
    }
  }

  @Override
  public void onErrorResponse() {
    // A server error and a thrown exception lead to the same message, and both leave the
    // attachments listed for another try.
    stay(R.string.connection_problem);
  }

  @Override
  public void onException() {
    stay(R.string.connection_problem);
  }

  @Override
  public void onAttachmentsError() {
    // Shows its own message; like the other failures it keeps the picked files so next can be
    // pressed again.
    stay(R.string.attachment_required);
  }

  /**
   * Keeps the question on screen with next enabled again, and says why.
   */
  private void stay(int message) {
    // Callbacks arrive off the main thread, so views are touched only inside runOnUiThread;
    // requireActivity throws IllegalStateException if the fragment is no longer attached.
    requireActivity().runOnUiThread(() -> {
      progressBar.setVisibility(View.GONE);
      // Undoes the click handler's disabled state and 0.8 alpha so the user can retry.
      questionNextButton.setEnabled(true);
      questionNextButton.setAlpha(1);
      Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    });
  }
}
