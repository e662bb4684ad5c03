/*
 * Reads the result of an identity check from the JSON "value" object: a numeric user id, an
 * applicant id string and a completion time. Each missing key gets a fallback, -1 for the id and
 * null for the other two. Any parse error resets all three to those fallbacks without logging.
 */
package app.uk.co.incase.mayowynnebaxter.apimodel.Updates;

import app.uk.co.incase.mayowynnebaxter.utilities.DateUtils;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IdCheckQuestionValue extends QuestionValue {

  /**
   * -1 marks that no id was read; it holds before parsing and after a missing key or a failure.
   */
  private long userId = -1;
  private String applicantId;
  private Date completedAt;

  public long getUserId() {
    return userId;
  }

  public String getApplicantId() {
    return applicantId;
  }

  public Date getCompletedAt() {
    return completedAt;
  }


  public IdCheckQuestionValue(String jsonValue, String id, String name, List<String> tags, String type,
          String question, boolean required, String information, boolean isRule, boolean enabled, String rules, String rulesYes, String rulesNo) {
    super(jsonValue, id, name, tags, type, question, required, information, isRule, enabled, rules, rulesYes, rulesNo);


    try {

      JSONObject jsonObject = new JSONObject(jsonValue);
      if (jsonObject.has("value")) {
        JSONObject valueObject = jsonObject.getJSONObject("value");
        if (valueObject.has("id")) {
          // A non-numeric id throws here, before applicant_id and completed_at are read, so all
          // three end at their fallbacks.
          this.userId = valueObject.getLong("id");
        } else {
          this.userId = -1;
        }

        if (valueObject.has("applicant_id")) {
          this.applicantId = valueObject.getString("applicant_id");
        } else {
          this.applicantId = null;
        }

        if (valueObject.has("completed_at")) {
          // The string is converted by DateUtils.fromISO8601UTC; a JSON null here is not filtered
          // as DateQuestionValue does.
          this.completedAt = DateUtils.fromISO8601UTC(valueObject.getString("completed_at"));
        } else {
          this.completedAt = null;
        }
      }
    } catch (JSONException ex) {
      // Unlike the other question values, this catch writes no log.
      this.userId = -1;
      this.applicantId = null;
      this.completedAt = null;
    }

  }

}
