/*
 * Reads a currency code and a numeric amount from the JSON "value" object, using "" for a missing
 * currency and null for a missing or JSON-null amount. Parse errors reset both fields in the same
 * way, without logging.
 */
package app.uk.co.incase.mayowynnebaxter.apimodel.Updates;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MoneyQuestionValue extends QuestionValue {

  String currency;
  /**
   * Boxed so that null can mean no amount; getAmount returns it unchanged, so unboxing it needs a
   * null check.
   */
  Double amount;


  public String getCurrency() {
    return currency;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  public Double getAmount() {
    return amount;
  }

  public void setAmount(Double amount) {
    this.amount = amount;
  }

  public MoneyQuestionValue(String jsonValue, String id, String name, List<String> tags, String type, String question,
          boolean required, String information, boolean isRule, boolean enabled, String rules, String rulesYes, String rulesNo) {
    super(jsonValue, id, name, tags, type, question, required, information, isRule, enabled, rules, rulesYes, rulesNo);

    try {

      JSONObject jsonObject = new JSONObject(jsonValue);

      // Without a "value" key neither field is assigned, and both stay null rather than "" and
      // null.
      if (jsonObject.has("value")) {
        JSONObject valueObject = jsonObject.getJSONObject("value");
        if (valueObject.has("currency")) {
          this.currency = valueObject.getString("currency");
        } else {
          this.currency = "";
        }

        // Comparing against JSONObject.NULL skips an explicit null, which getDouble would reject
        // with an exception.
        if (valueObject.has("amount") && valueObject.get("amount") != JSONObject.NULL) {
          this.amount = valueObject.getDouble("amount");
        } else {
          this.amount = null;
        }
      }
    } catch (JSONException ex) {
      this.currency = "";
      this.amount = null;
    }

  }

}
