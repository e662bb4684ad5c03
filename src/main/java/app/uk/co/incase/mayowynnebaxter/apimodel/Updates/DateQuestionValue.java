/*
 * Reads a date string from the "date" key of the JSON "value" object and keeps the Date returned
 * by DateUtils.fromISO8601UTC, or null when the key is absent or null.
 */
package app.uk.co.incase.mayowynnebaxter.apimodel.Updates;

import app.uk.co.incase.mayowynnebaxter.utilities.DateUtils;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class DateQuestionValue extends QuestionValue {

  Date date;

  public Date getDate() {
    return date;
  }


  public DateQuestionValue(String jsonValue, String id, String name, List<String> tags, String type, String question,
          boolean required, String information, boolean isRule, boolean enabled, String rules, String rulesYes, String rulesNo) {
    super(jsonValue, id, name, tags, type, question, required, information, isRule, enabled, rules, rulesYes, rulesNo);

    try {

      JSONObject jsonObject = new JSONObject(jsonValue);
      if (jsonObject.has("value")) {
        JSONObject valueObject = jsonObject.getJSONObject("value");
        // The isNull check treats an explicit JSON null like a missing key, so the converter is
        // never called and date stays null.
        if (valueObject.has("date") && !valueObject.isNull("date")) {
          this.date = DateUtils.fromISO8601UTC(valueObject.getString("date"));
        }
      }
    } catch (JSONException ex) {
      // Only JSONException is caught here; after logging, date keeps whatever it held, which is
      // null unless the conversion already finished.
      Timber.e(ex);
    }

  }

}
