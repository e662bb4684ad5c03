package app.uk.co.incase.mayowynnebaxter.apimodel.Updates;

import java.util.List;

/**
 * Answer of a "phone-number" question; only its common fields and raw JSON are read.
 */
public class PhoneNumberQuestionValue extends QuestionValue {

  /**
   * This adds nothing to QuestionValue. All thirteen arguments pass straight through in the same
   * order, so any change to the parent constructor must be copied here.
   */
  public PhoneNumberQuestionValue(String jsonValue, String id, String name, List<String> tags, String type, String question,
          boolean required, String information, boolean isRule, boolean enabled, String rules, String rulesYes, String rulesNo) {
    super(jsonValue, id, name, tags, type, question, required, information, isRule, enabled, rules, rulesYes, rulesNo);
  }

}
