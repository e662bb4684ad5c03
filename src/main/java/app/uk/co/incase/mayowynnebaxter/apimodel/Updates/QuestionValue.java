/*
 * Holds one questionnaire question as plain values together with the raw JSON it came from. The
 * constructor copies each argument into a field, and the getters return those fields unchanged,
 * with no parsing or checks. RadioQuestionValue extends this class and parses the raw JSON for its
 * choices.
 */
package app.uk.co.incase.mayowynnebaxter.apimodel.Updates;

import java.util.List;

public class QuestionValue {
    /**
     * Raw JSON for the question, kept package-private. RadioQuestionValue parses it in its
     * constructor, and getJsonValue exposes it.
     */
    String jsonValue;
    protected String id;
    protected String name;
    protected List<String> tags;
    protected String type;
    protected String question;
    protected boolean required;
    protected String information;
    protected boolean isRule;
    protected boolean isEnabled;
    protected String skipTo;
    protected String skipToYes;
    protected String skipToNo;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getType() {
        return type;
    }

    public boolean isRequired() {
        return required;
    }

    public String getInformation() {
        return information;
    }

    public String getQuestion() {
        return question;
    }

    public boolean isRule() {
        return isRule;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public String getSkipTo() {
        return skipTo;
    }

    public String getSkipToYes() {
        return skipToYes;
    }

    public String getSkipToNo() {
        return skipToNo;
    }


    /**
     * Stores every argument as given, with no null checks. The tags list reference is kept rather
     * than copied, so later changes to the caller's list show through getTags. The questionType
     * argument is stored in the type field.
     */
    public QuestionValue(String jsonValue, String id, String name, List<String> tags, String questionType, String question, boolean required, String information, boolean isRule, boolean isEnabled, String skipTo, String skipToYes, String skipToNo) {
        this.jsonValue = jsonValue;
        this.id = id;
        this.name = name;
        this.tags = tags;
        this.type = questionType;
        this.question = question;
        this.required = required;
        this.information = information;
        this.isRule = isRule;
        this.isEnabled = isEnabled;
        this.skipTo = skipTo;
        this.skipToYes = skipToYes;
        this.skipToNo = skipToNo;
    }

    public String getJsonValue() {
        return jsonValue;
    }

    /**
     * Always returns true, whatever the instance holds.
     */
    public boolean isValue() {
        return true;
    }
}
