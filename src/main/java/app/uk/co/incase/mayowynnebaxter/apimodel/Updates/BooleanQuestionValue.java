/*
 * Reads a yes/no answer from the "is_yes" key of the JSON "value" object into a nullable Boolean,
 * leaving it null when the answer is absent or unreadable.
 */
package app.uk.co.incase.mayowynnebaxter.apimodel.Updates;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class BooleanQuestionValue extends QuestionValue {


  /**
   * Null means no answer was found; isBooleanValue returns this boxed value, so callers that unbox
   * it must handle null.
   */
  Boolean booleanValue;

  public Boolean isBooleanValue() {
    return booleanValue;
  }

  public void setBooleanValue(boolean booleanValue) {
    this.booleanValue = booleanValue;
  }

  public BooleanQuestionValue(String jsonValue, String id, String name, List<String> tags, String type,
          String question, boolean required, String information, boolean isRule, boolean enabled, String rules, String rulesYes, String rulesNo) {
    super(jsonValue, id, name, tags, type, question, required, information, isRule, enabled, rules, rulesYes, rulesNo);


    try {

      JSONObject jsonObject = new JSONObject(jsonValue);
      if (jsonObject.has("value")) {
        // optJSONObject returns null instead of throwing when "value" is not an object, so a JSON
        // null or a string value simply leaves booleanValue unset.
        JSONObject valueObject = jsonObject.optJSONObject("value");
        if (valueObject != null && valueObject.has("is_yes")) {
          this.booleanValue = valueObject.getBoolean("is_yes");
        }
      }
    } catch (JSONException ex) {
      // Only logged; booleanValue keeps whatever it held, which is null unless getBoolean already
      // succeeded.
      Timber.e(ex);
    }

  }

}
