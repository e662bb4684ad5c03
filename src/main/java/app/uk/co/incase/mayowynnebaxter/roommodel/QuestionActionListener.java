package app.uk.co.incase.mayowynnebaxter.roommodel;

import android.widget.Button;
import android.widget.ProgressBar;

import org.json.JSONObject;

/**
 * Implemented by the activity that hosts the question fragments: a fragment reports its answer
 * through it and asks for the next question.
 */
public interface QuestionActionListener {
    /**
     * The question fragments call onNextClick and then onSendQuestionnaire from a worker thread,
     * so any UI work here must be posted to the main thread.
     */
    void onNextClick();

    void onSendQuestionnaire(JSONObject answer, Question question, ProgressBar progressBar, Button questionNextButton);
}
