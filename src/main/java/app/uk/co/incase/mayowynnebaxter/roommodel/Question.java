/*
 * Room entity for one question, built only through its full constructor and read through getters.
 * Being Serializable lets the question fragments carry it in their argument Bundle under
 * "QUESTION" and read it back in onCreate. They parse value as a JSON object, add "required" from
 * isRequired(), and hand the result to the host activity as the answer.
 */
package app.uk.co.incase.mayowynnebaxter.roommodel;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;
import java.util.List;

/**
 * A question of a questionnaire; value holds its JSON, with the answer once given.
 */
@Entity
public class Question implements Serializable {
    /**
     * Supplied by the caller and declared NOT NULL; ImageFragment passes it to the upload as the
     * question id, a String like QuestionnaireAttachments.question_id.
     */
    @PrimaryKey
    @NonNull
    private String id;
    private String name;
    /**
     * Room can store this List<String> column only through a type converter registered on the
     * database.
     */
    private List<String> tags;
    private String type;
    /**
     * Must be the text of a JSON object: if new JSONObject(getValue()) fails, the fragments only
     * log the JSONException and send whatever object they last held.
     */
    private String value;
    private String question;
    /**
     * The questionnaire key the fragments use: IdCheckFragment reads and writes the Applicant row
     * by it, and ImageFragment uploads attachments under it.
     */
    private long questionnairesId;
    private long questionnaire_id;
    private long updateId;
    private String questionnaireName;
    private boolean required;
    private String information;
    private boolean isRule;
    private boolean isEnabled;
    private String skipTo;
    private String skipToYes;
    private String skipToNo;

    public Question(@NonNull String id, String name, List<String> tags, String type, String value, String question, long questionnairesId, long questionnaire_id, long updateId, String questionnaireName, boolean required, String information, boolean isRule, boolean isEnabled, String skipTo, String skipToYes, String skipToNo) {
        this.id = id;
        this.name = name;
        this.tags = tags;
        this.type = type;
        this.value = value;
        this.question = question;
        this.questionnairesId = questionnairesId;
        this.questionnaire_id = questionnaire_id;
        this.updateId = updateId;
        this.questionnaireName = questionnaireName;
        this.required = required;
        this.information = information;
        this.isRule = isRule;
        this.isEnabled = isEnabled;
        this.skipTo = skipTo;
        this.skipToYes = skipToYes;
        this.skipToNo = skipToNo;
    }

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

    public String getValue() {
        return value;
    }

    public String getQuestion() {
        return question;
    }

    public long getQuestionnairesId() {
        return questionnairesId;
    }

    public long getQuestionnaire_id() {
        return questionnaire_id;
    }

    public long getUpdateId() {
        return updateId;
    }

    public String getQuestionnaireName() {
        return questionnaireName;
    }

    public boolean isRequired() {
        return required;
    }

    public String getInformation() {
        return information;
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
}
