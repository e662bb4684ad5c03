/*
 * Turns one question element of a Gson-parsed response into a QuestionValue subclass. deserialize
 * writes the element back to text and reparses it with org.json. It then reads the fields every
 * question shares, each falling back to a default when absent, picks the subclass from the "type"
 * string, and hands it both the parsed fields and the raw text. parseTags collects the "tags"
 * array, and tryToGet is a separate key lookup helper. No state is kept between calls, so one
 * instance can serve any number of elements.
 */
package app.uk.co.incase.mayowynnebaxter.networking.GsonTypeConverters;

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

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class QuestionValueTypeConverter implements JsonDeserializer<QuestionValue> {

    @Override
    public QuestionValue deserialize(JsonElement json,
                                            Type typeOfT,
                                            JsonDeserializationContext context)
            throws JsonParseException {

        // A JSON null yields a blank base QuestionValue, built from empty strings, an empty tag
        // list and fixed flags, rather than a subclass or null.
        if(json.isJsonNull()){
            return new QuestionValue("", "", "",
                    new ArrayList<String>(), "", "", true, "", false, true, "", "", "");
        }
        try {
            String jsonString = json.toString();
            // The raw text is kept in jsonString and passed to whichever subclass is built, so the
            // subclass receives the full element, including fields not read here.
            JSONObject obj = new JSONObject(jsonString); // Convert text to object

            // Defaults for absent keys: required and isEnabled start true, isRule false, text
            // fields empty and the two branch targets null.
            boolean required = true;

            String type = "";
            String id = "";
            String name = "";
            String question = "";
            String information = "";

            boolean isRule = false;
            boolean isEnabled = true;
            String skipTo = "";
            String skipToYes = null;
            String skipToNo = null;


            if (obj.has("required")){
                // optBoolean returns the default when the value cannot be read as a boolean, so a
                // present but malformed flag still counts as required; isRule and isEnabled below
                // follow the same pattern with their own defaults.
                required = obj.optBoolean("required", true);
            }

            if (obj.has("type")){
                // getString throws JSONException if the value cannot be read as a string, which
                // abandons the whole element through the catch at the end.
                type = obj.getString("type");
            }

            if (obj.has("id")){
                id = obj.getString("id");
            }

            if (obj.has("name")){
                name = obj.getString("name");
            }

            // A question without "tags" (or with null) has none.
            JSONArray jsonArray = obj.optJSONArray("tags");
            List<String> tags = parseTags(jsonArray != null ? jsonArray : new JSONArray());

            if (obj.has("question")){
                question = obj.getString("question");
            }

            if (obj.has("information")){
                information = obj.getString("information");
            }

            if (obj.has("isRule")){
                isRule = obj.optBoolean("isRule", false);
            }

            if (obj.has("isEnabled")){
                isEnabled = obj.optBoolean("isEnabled", true);
            }

            if (obj.has("skipTo")){
                skipTo = obj.getString("skipTo");
            }


            // An explicit null reads as "null" with getString, so it is passed over like a
            // missing target.
            if (!obj.isNull("skipToYes")){
                // isNull is also true for a missing key, so skipToYes and skipToNo stay null
                // unless a value is present, whereas a missing skipTo becomes an empty string.
                skipToYes = obj.getString("skipToYes");
            }

            if (!obj.isNull("skipToNo")){
                skipToNo = obj.getString("skipToNo");
            }


            // type starts as an empty string, so an element without a "type" key reaches the
            // default branch.
            switch(type){
                case "freetext":
                    return new FreetextQuestionValue(jsonString, id, name, tags, type,
                            question, required, information, isRule, isEnabled, skipTo,
                            skipToYes, skipToNo);
                case "phone-number":
                    return new PhoneNumberQuestionValue(jsonString, id, name, tags, type,
                            question, required, information, isRule, isEnabled, skipTo,
                            skipToYes, skipToNo);
                case "name":
                    return new FullNameQuestionValue(jsonString, id, name, tags, type,
                            question, required, information, isRule, isEnabled, skipTo,
                            skipToYes, skipToNo);
                case "date":
                    return new DateQuestionValue(jsonString, id, name, tags, type,
                            question, required, information, isRule, isEnabled, skipTo,
                            skipToYes, skipToNo);
                case "boolean":
                    return new BooleanQuestionValue(jsonString, id, name, tags, type,
                            question, required, information, isRule, isEnabled, skipTo,
                            skipToYes, skipToNo);
                case "bankdetails":
                    return new BankDetailsQuestionValue(jsonString, id, name, tags, type,
                            question, required, information, isRule, isEnabled, skipTo,
                            skipToYes, skipToNo);
                case "image":
                    return new ImagesQuestionValue(jsonString, id, name, tags, type,
                            question, required, information, isRule, isEnabled, skipTo,
                            skipToYes, skipToNo);
                case "addressuk":
                    return new AddressUKQuestionValue(jsonString, id, name, tags, type,
                            question, required, information, isRule, isEnabled, skipTo,
                            skipToYes, skipToNo);
                case "addressuk-split":
                    return new AddressUKSplitQuestionValue(jsonString, id, name, tags, type,
                            question, required, information, isRule, isEnabled, skipTo,
                            skipToYes, skipToNo);
                case "money":
                    return new MoneyQuestionValue(jsonString, id, name, tags, type,
                            question, required, information, isRule, isEnabled, skipTo,
                            skipToYes, skipToNo);
                case "radio":
                    return new RadioQuestionValue(jsonString, id, name, tags, type,
                            question, required, information, isRule, isEnabled, skipTo,
                            skipToYes, skipToNo);
                case "multiselect":
                    return new MultiSelectQuestionValue(jsonString, id, name, tags, type,
                            question, required, information, isRule, isEnabled, skipTo,
                            skipToYes, skipToNo);
                // Any unrecognised type, including an empty one, is built as a
                // FreetextQuestionValue, but the original type string is still passed, so the
                // object keeps, for example, "signature" as its type.
                default:
                    return new FreetextQuestionValue(jsonString, id, name, tags, type,
                            question, required, information, isRule, isEnabled, skipTo,
                            skipToYes, skipToNo);
            }

        } catch (JSONException e) {
            // Any JSONException from reparsing or from a getString call ends here; the error is
            // logged and Gson receives null for this element instead of an exception.
            Timber.e(e);
            return null;
        }
    }

    /**
     * Copies the array into a list of strings in order; an element that getString rejects is
     * logged and skipped, so the result can be shorter than the array. An empty array gives an
     * empty list, never null.
     */
    private static List<String> parseTags(JSONArray jsonArray) {
        List<String> tags = new ArrayList<>();
        for(int i=0;i<jsonArray.length();i++){
            try {
                tags.add(jsonArray.getString(i));
            } catch (JSONException e) {
                Timber.e(e);
            }
        }
        return tags;
    }

    /**
     * Returns the value stored under key, or null when the key is absent; an explicit JSON null
     * comes back as JSONObject.NULL, not Java null.
     */
    static public Object tryToGet(JSONObject jsonObj, String key) {
        if(jsonObj.has(key)) return jsonObj.opt(key);
        return null;
    }
}
