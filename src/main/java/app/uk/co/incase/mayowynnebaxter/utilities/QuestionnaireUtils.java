package app.uk.co.incase.mayowynnebaxter.utilities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * View helpers shared by the question fragments.
 */
public class QuestionnaireUtils {

    public static void setQuestionTextView(TextView textView, String question) {
        textView.setText(question);
    }

    /**
     * A completed questionnaire is shown read-only, so every view of a question is switched.
     */
    public static void setViewAndChildrenEnabled(View view, boolean enabled) {
        // The group itself is switched as well as its children, at any depth.
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setViewAndChildrenEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    /**
     * Shows the "information" text of a question's value object.
     */
    public static void setInformationValue(JSONObject value, TextView textView) {
        // A value with no "information" key blanks the view rather than throwing.
        textView.setText(value.optString("information"));
    }
}
