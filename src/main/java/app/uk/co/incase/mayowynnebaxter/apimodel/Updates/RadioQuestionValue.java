/*
 * Extends QuestionValue by parsing the raw JSON at construction into one QuestionValueOption per
 * named choice, each with its selected flag. Parse errors are logged rather than thrown, and any
 * options read before the failure are kept.
 */
package app.uk.co.incase.mayowynnebaxter.apimodel.Updates;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class RadioQuestionValue extends QuestionValue {

    public RadioQuestionValue(String jsonValue, String id, String name, List<String> tags, String questionType, String question, boolean required, String information, boolean isRule, boolean isEnabled, String skipTo, String skipToYes, String skipToNo) {
        super(jsonValue, id, name, tags, questionType, question, required, information, isRule, isEnabled, skipTo, skipToYes, skipToNo);

        try {
            // Expected shape is an object holding a value object with a choices array. For
            // example, {"value":{"choices":[{"name":"A","selected":1}]}} yields one option A
            // marked selected. A missing value or choices key leaves options empty without an
            // error.
            JSONObject jsonObject = new JSONObject(jsonValue);
            if (jsonObject.has("value")) {
                jsonObject = jsonObject.getJSONObject("value");
                if (jsonObject.has("choices")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("choices");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        // Choices without a name are skipped, so the option list can be shorter
                        // than the array.
                        if (jsonObject.has("name")) {
                            QuestionValueOption option = new QuestionValueOption();
                            option.name = jsonObject.getString("name");

                            // selected
                            if (jsonObject.has("selected")) {
                                try {
                                    // Only the integer 1 marks an option selected, and 0 or any
                                    // other number gives false. A non-numeric value is logged and
                                    // leaves the field at its default of false. A choice with no
                                    // selected key is also added as unselected.
                                    int optionValue = jsonObject.getInt("selected");
                                    if (optionValue == 1) {
                                        option.selected = true;
                                    } else {
                                        option.selected = false;
                                    }
                                } catch (JSONException e) {
                                    Timber.e(e);
                                }
                            }

                            options.add(option);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Timber.e(e);
        }
    }

    /**
     * Initialized after the super call but before the constructor body runs, so the list already
     * exists when parsing adds to it.
     */
    List<QuestionValueOption> options = new ArrayList<>();

    public List<QuestionValueOption> getOptions() {
        return options;
    }

    public void setOptions(List<QuestionValueOption> options) {
        this.options = options;
    }
}
