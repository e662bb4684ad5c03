/*
 * Builds a list of QuestionValueOption entries from the "choices" array inside the JSON "value"
 * object. A choice is kept only when it has both a "name" and a "selected" key, and selected is
 * true only for the integer 1. The list starts empty and keeps whatever was added before any parse
 * error.
 */
package app.uk.co.incase.mayowynnebaxter.apimodel.Updates;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class MultiSelectQuestionValue extends QuestionValue {

  List<QuestionValueOption> options = new ArrayList<>();

  public MultiSelectQuestionValue(String jsonValue, String id, String name, List<String> tags, String type, String question,
          boolean required, String information, boolean isRule, boolean enabled, String rules, String rulesYes, String rulesNo) {
    super(jsonValue, id, name, tags, type, question, required, information, isRule, enabled, rules, rulesYes, rulesNo);

    try {


      JSONObject jsonObject = new JSONObject(jsonValue);
      if (jsonObject.has("value")) {
        JSONObject valueObject = jsonObject.getJSONObject("value");
        if (valueObject.has("choices")) {
          JSONArray choicesArray = valueObject.getJSONArray("choices");
          for (int i = 0; i < choicesArray.length(); i++) {
            JSONObject choicesObject = choicesArray.getJSONObject(i);
            if (choicesObject.has("name")) {
              QuestionValueOption option = new QuestionValueOption();
              option.name = choicesObject.getString("name");
              // A choice with a name but no "selected" key is not added to options at all.
              if (choicesObject.has("selected")) {
                try {
                  int selected = choicesObject.getInt("selected");
                  // Any other integer, for example 0 or 2, gives false.
                  if (selected == 1) {
                    option.selected = true;
                  } else {
                    option.selected = false;
                  }
                } catch (JSONException ex) {
                  // A non-integer "selected" is only logged, and the option is still added with
                  // selected as QuestionValueOption's constructor left it.
                  Timber.e(ex);
                }
                options.add(option);
              }
            }
          }
        }
      }
    } catch (JSONException ex) {
      // Reached when jsonValue is invalid JSON, when "value" or "choices" has the wrong shape, or
      // when an element is not an object; options added earlier remain.
      Timber.e(ex);
    }

  }

  /**
   * Returns the live list, so a caller's changes show up here.
   */
  public List<QuestionValueOption> getOptions() {
    return options;
  }
}
