/*
 * Turns a stored JSON string into one of several QuestionValue subclasses chosen by its "type"
 * field, and turns a QuestionValue back into a string through its getJsonValue. Reading first
 * checks six keys that must all exist, fills the optional fields with defaults, and collects the
 * tags through parseTags. It then passes the raw input string, together with the parsed fields, to
 * the chosen constructor. Any parse failure is logged and gives null rather than an exception, so
 * a malformed or incomplete value reaches Room as null.
 */
package app.uk.co.incase.mayowynnebaxter.database.RoomTypeConverters;

import androidx.room.TypeConverter;

import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.AddressUKQuestionValue;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.AddressUKSplitQuestionValue;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.BankDetailsQuestionValue;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.BooleanQuestionValue;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.DateQuestionValue;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.FreetextQuestionValue;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.FullNameQuestionValue;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.ImagesQuestionValue;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.MoneyQuestionValue;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.MultiSelectQuestionValue;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.PhoneNumberQuestionValue;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.QuestionValue;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.RadioQuestionValue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class QuestionValueConverter {

    @TypeConverter
    public static QuestionValue toQuestionValue(String jsonValue) {
        try {
            JSONObject jsonObject = new JSONObject(jsonValue);
            // All six keys must be present, or the method falls through to return null. "value" is
            // only checked for presence here and is never read; its content stays inside the raw
            // string passed on below. For example, an object missing "tags" gives null even when
            // its type is known.
            if (jsonObject.has("type") &&
                    jsonObject.has("id") &&
                    jsonObject.has("name") &&
                    jsonObject.has("tags") &&
                    jsonObject.has("value") &&
                    jsonObject.has("question")) {
                QuestionValue questionValue = null;
                // Optional flags take defaults when absent: required and isEnabled become true,
                // and isRule becomes false. A key that is present but can't be read as the
                // expected type throws JSONException, which drops the whole object and returns
                // null.
                boolean required = jsonObject.has("required") ? jsonObject.getBoolean("required") : true;
                String type = jsonObject.getString("type");
                String id = jsonObject.getString("id");
                String name = jsonObject.getString("name");
                // If "tags" exists but is not an array, getJSONArray throws, which also ends in
                // null.
                List<String> tags = parseTags(jsonObject.getJSONArray("tags"));
                String question = jsonObject.getString("question");
                // Missing information text becomes an empty string, while the three skip targets
                // below stay null when absent.
                String information = jsonObject.has("information") ? jsonObject.getString("information") : "";
                boolean isRule = jsonObject.has("isRule") ? jsonObject.getBoolean("isRule") : false;
                boolean isEnabled = jsonObject.has("isEnabled") ? jsonObject.getBoolean("isEnabled") : true;
                String skipTo = jsonObject.has("skipTo") ? jsonObject.getString("skipTo") : null;
                String skipToYes = jsonObject.has("skipToYes") ? jsonObject.getString("skipToYes") : null;
                String skipToNo = jsonObject.has("skipToNo") ? jsonObject.getString("skipToNo") : null;

                // Each known type string picks its subclass. Every branch passes the same thirteen
                // arguments, with the untouched input string first.
                switch (type) {
                    case "freetext":
                        questionValue = new FreetextQuestionValue(jsonValue, id, name, tags, type, question, required, information, isRule,
                                isEnabled, skipTo, skipToYes, skipToNo);
                        break;
                    case "phone-number":
                        questionValue = new PhoneNumberQuestionValue(jsonValue, id, name, tags, type, question, required, information, isRule,
                                isEnabled, skipTo, skipToYes, skipToNo);
                        break;
                    case "name":
                        questionValue = new FullNameQuestionValue(jsonValue, id, name, tags, type, question, required, information, isRule,
                                isEnabled, skipTo, skipToYes, skipToNo);
                        break;
                    case "date":
                        questionValue = new DateQuestionValue(jsonValue, id, name, tags, type, question, required, information, isRule,
                                isEnabled, skipTo, skipToYes, skipToNo);
                        break;
                    case "boolean":
                        questionValue = new BooleanQuestionValue(jsonValue, id, name, tags, type, question, required, information, isRule,
                                isEnabled, skipTo, skipToYes, skipToNo);
                        break;
                    case "bankdetails":
                        questionValue = new BankDetailsQuestionValue(jsonValue, id, name, tags, type, question, required, information, isRule,
                                isEnabled, skipTo, skipToYes, skipToNo);
                        break;
                    case "image":
                        questionValue = new ImagesQuestionValue(jsonValue, id, name, tags, type, question, required, information, isRule,
                                isEnabled, skipTo, skipToYes, skipToNo);
                        break;
                    case "addressuk":
                        questionValue = new AddressUKQuestionValue(jsonValue, id, name, tags, type, question, required, information, isRule,
                                isEnabled, skipTo, skipToYes, skipToNo);
                        break;
                    case "addressuk-split":
                        questionValue = new AddressUKSplitQuestionValue(jsonValue, id, name, tags, type, question, required, information, isRule,
                                isEnabled, skipTo, skipToYes, skipToNo);
                        break;
                    case "money":
                        questionValue = new MoneyQuestionValue(jsonValue, id, name, tags, type, question, required, information, isRule,
                                isEnabled, skipTo, skipToYes, skipToNo);
                        break;
                    case "radio":
                        questionValue = new RadioQuestionValue(jsonValue, id, name, tags, type, question, required, information, isRule,
                                isEnabled, skipTo, skipToYes, skipToNo);
                        break;
                    case "multiselect":
                        questionValue = new MultiSelectQuestionValue(jsonValue, id, name, tags, type, question, required, information, isRule,
                                isEnabled, skipTo, skipToYes, skipToNo);
                        break;
                    // An unrecognised type, such as "unknown-type", is still read as free text
                    // rather than rejected, and it keeps its original type string.
                    default:
                        questionValue = new FreetextQuestionValue(jsonValue, id, name, tags, type, question, required, information, isRule,
                                isEnabled, skipTo, skipToYes, skipToNo);
                }
                return questionValue;
            }
        } catch (JSONException e) {
            // The exception is logged only, and control falls through to the null return below.
            Timber.e(e);
        }
        return null;
    }

    /**
     * Copies each array element as a string, in order. An element that getString rejects is logged
     * and skipped, so the list can be shorter than the array: three entries with one failing give
     * two tags. An empty array gives an empty list, never null.
     */
    private static List<String> parseTags(JSONArray jsonArray) {
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                tags.add(jsonArray.getString(i));
            } catch (JSONException e) {
                Timber.e(e);
            }
        }
        return tags;
    }

    /**
     * Writes back the object's stored JSON text through getJsonValue, rather than building JSON
     * here from the parsed fields.
     */
    @TypeConverter
    public static String toString(QuestionValue questionValue) {
        return questionValue.getJsonValue();
    }
}
