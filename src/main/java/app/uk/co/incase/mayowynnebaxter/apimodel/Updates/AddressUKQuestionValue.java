/*
 * Parses a UK address answer out of a JSON string into four text fields, after the shared
 * QuestionValue constructor has run with the same arguments. The constructor reads the nested
 * "value" object. It copies each address key that is present and stores an empty string for each
 * key that is missing.
 */
package app.uk.co.incase.mayowynnebaxter.apimodel.Updates;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AddressUKQuestionValue extends QuestionValue {

  private String houseNumberAndStreet;
  private String locality;
  private String town;
  private String postCode;

  public String getHouseNumberAndStreet() {
    return houseNumberAndStreet;
  }

  public void setHouseNumberAndStreet(String houseNumberAndStreet) {
    this.houseNumberAndStreet = houseNumberAndStreet;
  }

  public String getLocality() {
    return locality;
  }

  public void setLocality(String locality) {
    this.locality = locality;
  }

  public String getTown() {
    return town;
  }

  public void setTown(String town) {
    this.town = town;
  }

  public String getPostCode() {
    return postCode;
  }

  public void setPostCode(String postCode) {
    this.postCode = postCode;
  }

  public AddressUKQuestionValue(String jsonValue, String id, String name, List<String> tags, String type,
          String question, boolean required, String information, boolean isRule, boolean enabled, String rules, String rulesYes, String rulesNo) {
    super(jsonValue, id, name, tags, type, question, required, information, isRule, enabled, rules, rulesYes, rulesNo);

    try {

      // If jsonValue is not valid JSON this throws JSONException, and the catch below blanks all
      // four fields.
      JSONObject jsonObject = new JSONObject(jsonValue);
      // When the top-level "value" key is missing, no field is assigned, so all four getters
      // return null rather than an empty string.
      if (jsonObject.has("value")) {
        // getJSONObject throws if "value" is present but is not an object, for example a JSON
        // null, and control goes to the catch.
        JSONObject valueObject = jsonObject.getJSONObject("value");
        if (valueObject.has("house_number_street_name")) {
          this.houseNumberAndStreet = valueObject.getString("house_number_street_name");
        } else {
          this.houseNumberAndStreet = "";
        }

        if (valueObject.has("locality")) {
          this.locality = valueObject.getString("locality");
        } else {
          this.locality = "";
        }

        if (valueObject.has("town")) {
          this.town = valueObject.getString("town");
        } else {
          this.town = "";
        }

        if (valueObject.has("postcode")) {
          this.postCode = valueObject.getString("postcode");
        } else {
          this.postCode = "";
        }

      }
    } catch (JSONException ex) {
      // A failure part-way through, after some fields were already read, still resets every field
      // to "", so no partly read address is kept; the error is then logged through Timber.
      this.houseNumberAndStreet = "";
      this.locality = "";
      this.town = "";
      this.postCode = "";
      Timber.e(ex);
    }

  }

}
