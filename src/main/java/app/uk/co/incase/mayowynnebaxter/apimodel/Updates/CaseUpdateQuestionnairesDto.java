/*
 * Describes one questionnaire on a case update: its questions as parsed QuestionValue objects, and
 * the ids linking it to a questionnaire and an update. It also holds signature counts, timestamps,
 * attachments and signature records. All fields are private with only getters, so callers read but
 * never assign them through this class.
 */
package app.uk.co.incase.mayowynnebaxter.apimodel.Updates;

import java.util.Date;
import java.util.List;

public class CaseUpdateQuestionnairesDto
{
    private long id;
    private String name;
    private List<QuestionValue> questions;

    private long questionnaire_id;
    private long update_id;
    /**
     * Count of signatures, read alongside required_signatures; this class never compares the two.
     */
    private int signatures;
    private Date completed_at;
    private Date created_at;
    private Date updated_at;
    private List<QuestionnaireAttachmentsDto> attachments;
    private int required_signatures;
    private List<QuestionnaireSignaturesDto> questionnaire_signatures;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller's changes to it affect this
     * object.
     */
    public List<QuestionValue> getQuestions() {
        return questions;
    }

    public long getQuestionnaire_id() {
        return questionnaire_id;
    }

    public long getUpdate_id() {
        return update_id;
    }

    public int getSignatures() {
        return signatures;
    }

    public Date getCompleted_at() {
        return completed_at;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public List<QuestionnaireAttachmentsDto> getAttachments() {
        return attachments;
    }

    public int getRequired_signatures() {
        return required_signatures;
    }

    public List<QuestionnaireSignaturesDto> getQuestionnaire_signatures() {
        return questionnaire_signatures;
    }
}
