/*
 * Extracts a sort code and an account number from the "value" object of a JSON answer, after the
 * QuestionValue superclass receives the same arguments. A missing key becomes an empty string, and
 * a parse failure blanks both fields.
 */
package app.uk.co.incase.mayowynnebaxter.apimodel.Updates;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class BankDetailsQuestionValue extends QuestionValue {

  private String sort_code;
  private String account_number;

  public String getSort_code() {
    return sort_code;
  }

  public void setSort_code(String sort_code) {
    this.sort_code = sort_code;
  }

  public String getAccount_number() {
    return account_number;
  }

  public void setAccount_number(String account_number) {
    this.account_number = account_number;
  }

  public BankDetailsQuestionValue(String jsonValue, String id, String name, List<String> tags, String type, String question,
          boolean required, String information, boolean isRule, boolean enabled, String rules, String rulesYes, String rulesNo) {
    super(jsonValue, id, name, tags, type, question, required, information, isRule, enabled, rules, rulesYes, rulesNo);

    try {

      JSONObject jsonObject = new JSONObject(jsonValue);
      // If jsonValue has no "value" key, neither branch runs and both fields remain null.
      if (jsonObject.has("value")) {
        JSONObject valueObject = jsonObject.getJSONObject("value");
        if (valueObject.has("sort_code")) {
          this.sort_code = valueObject.getString("sort_code");
        } else {
          this.sort_code = "";
        }

        if (valueObject.has("account_number")) {
          this.account_number = valueObject.getString("account_number");
        } else {
          this.account_number = "";
        }
      }
    } catch (JSONException ex) {
      // Both fields are cleared together, so a half-read pair, such as a sort code without its
      // account number, is never kept.
      this.sort_code = "";
      this.account_number = "";

      Timber.e(ex);
    }

  }
}
