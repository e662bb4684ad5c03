/*
 * Holds one question's id, name, type, text, tags and parsed QuestionValue, exposed only through
 * getters.
 */
package app.uk.co.incase.mayowynnebaxter.apimodel.Updates;

import java.util.List;

public class CaseUpdateQuestionDto {
    private String id;
    private String name;
    private String type;
    private String question;
    private List<String> taqs;

    private QuestionValue value;

    /**
     * Leaves every field null, and the class offers no setter to change them.
     */
    public CaseUpdateQuestionDto() {

    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getTaqs() {
        return taqs;
    }

    public String getType() {
        return type;
    }

    public QuestionValue getValue() {
        return value;
    }

    public String getQuestion() {
        return question;
    }

    /**
     * Always returns true whatever value holds, including when value is null.
     */
    public boolean isValue() {
        return true;
    }
}
