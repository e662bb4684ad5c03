/*
 * Collects the answer's image entries, read as strings from a JSON array under "value", into a
 * list that is created before parsing, so getImages never returns null.
 */
package app.uk.co.incase.mayowynnebaxter.apimodel.Updates;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ImagesQuestionValue extends QuestionValue {

  private List<String> images;

  public List<String> getImages() {
    return images;
  }

  public ImagesQuestionValue(String jsonValue, String id, String name, List<String> tags, String type, String question,
          boolean required, String information, boolean isRule, boolean enabled, String rules, String rulesYes, String rulesNo) {
    super(jsonValue, id, name, tags, type, question, required, information, isRule, enabled, rules, rulesYes, rulesNo);

    this.images = new ArrayList<>();

    try {

      JSONObject jsonObject = new JSONObject(jsonValue);
      if (jsonObject.has("value")) {
        // optJSONArray gives null for a value that is not an array, leaving the list empty.
        JSONArray valueObject = jsonObject.optJSONArray("value");
        if (valueObject != null) {
          for (int i = 0; i < valueObject.length(); i++) {
            // If an element cannot be read as a string, the exception ends the loop and the
            // entries already added stay in the list.
            images.add(valueObject.getString(i));
          }
        }
      }
    } catch (JSONException ex) {
      Timber.e(ex);
    }

  }

}
