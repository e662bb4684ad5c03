/*
 * Parses a UK address answer whose house name or number and street name arrive as separate keys,
 * holding five text fields alongside the shared QuestionValue data. The constructor passes every
 * argument to the superclass first, then reads the nested "value" object of jsonValue. Each key
 * that is present is copied, and each missing key becomes an empty string.
 */
package app.uk.co.incase.mayowynnebaxter.apimodel.Updates;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AddressUKSplitQuestionValue extends QuestionValue {


  private String houseNameOrNumber;
  private String streetName;
  private String locality;
  private String town;
  private String postCode;

  public String getHouseNameOrNumber() {
    return houseNameOrNumber;
  }

  public void setHouseNameOrNumber(String houseNameOrNumber) {
    this.houseNameOrNumber = houseNameOrNumber;
  }

  public String getStreetName() {
    return streetName;
  }

  public void setStreetName(String streetName) {
    this.streetName = streetName;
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

  public AddressUKSplitQuestionValue(String jsonValue, String id, String name, List<String> tags, String type,
          String question, boolean required, String information, boolean isRule, boolean enabled, String rules, String rulesYes, String rulesNo) {
    super(jsonValue, id, name, tags, type, question, required, information, isRule, enabled, rules, rulesYes, rulesNo);


    try {

      // If jsonValue is not valid JSON this throws, and the catch leaves all five fields as empty
      // strings.
      JSONObject jsonObject = new JSONObject(jsonValue);
      // Without a top-level "value" key nothing is assigned and all five fields stay null, unlike
      // the empty strings used for a missing inner key.
      if (jsonObject.has("value")) {
        JSONObject valueObject = jsonObject.getJSONObject("value");
        // The inner keys are snake_case ("house_name_or_number", "street_name", "postcode") and
        // must match exactly, since has() is case-sensitive.
        if (valueObject.has("house_name_or_number")) {
          this.houseNameOrNumber = valueObject.getString("house_name_or_number");
        } else {
          this.houseNameOrNumber = "";
        }

        if (valueObject.has("street_name")) {
          this.streetName = valueObject.getString("street_name");
        } else {
          this.streetName = "";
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
      // A failure part-way, such as "value" not being an object, overwrites anything already read
      // so that all five fields are "" together; the exception is logged through Timber.
      this.houseNameOrNumber = "";
      this.streetName = "";
      this.locality = "";
      this.town = "";
      this.postCode = "";
      Timber.e(ex);
    }

  }


}
