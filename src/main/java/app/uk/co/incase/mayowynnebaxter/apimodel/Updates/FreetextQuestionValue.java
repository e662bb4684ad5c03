/*
 * Keeps a free-text answer read from the "text" key inside the JSON "value" object, after handing
 * every argument to the QuestionValue superclass.
 */
package app.uk.co.incase.mayowynnebaxter.apimodel.Updates;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class FreetextQuestionValue extends QuestionValue {

  String freetextValue;

  public String getTextValue() {
    return freetextValue;
  }

  public void setTextValue(String value) {
    this.freetextValue = value;
  }

  public FreetextQuestionValue(String jsonValue, String id, String name, List<String> tags, String type, String question,
          boolean required, String information, boolean isRule, boolean enabled, String rules, String rulesYes, String rulesNo) {
    super(jsonValue, id, name, tags, type, question, required, information, isRule, enabled, rules, rulesYes, rulesNo);


    try {

      JSONObject jsonObject = new JSONObject(jsonValue);
      if (jsonObject.has("value")) {
        JSONObject valueObject = jsonObject.getJSONObject("value");
        // A missing "text" key or a missing "value" key leaves freetextValue null, whereas a parse
        // failure sets it to "" below, so callers may see either.
        if (valueObject.has("text")) {
          this.freetextValue = valueObject.getString("text");
        }
      }
    } catch (JSONException ex) {
      // Reached when jsonValue is not valid JSON or "value" is not an object.
      this.freetextValue = "";
      Timber.e(ex);
    }

  }

}
