/*
 * Holds a list of QuestionValueOption entries next to the shared QuestionValue data. Unlike the
 * multi-select value, its constructor parses nothing from jsonValue, so options start empty until
 * setOptions replaces the list.
 */
package app.uk.co.incase.mayowynnebaxter.apimodel.Updates;

import java.util.ArrayList;
import java.util.List;

public class CombinedTypeQuestionValue extends QuestionValue {


  List<QuestionValueOption> options = new ArrayList<>();

  public CombinedTypeQuestionValue(String jsonValue, String id, String name, List<String> tags, String type, String question,
          boolean required, String information, boolean isRule, boolean enabled, String rules, String rulesYes, String rulesNo) {
    super(jsonValue, id, name, tags, type, question, required, information, isRule, enabled, rules, rulesYes, rulesNo);

  }


  public List<QuestionValueOption> getOptions() {
    return options;
  }

  public void setOptions(List<QuestionValueOption> options) {
    this.options = options;
  }
}
