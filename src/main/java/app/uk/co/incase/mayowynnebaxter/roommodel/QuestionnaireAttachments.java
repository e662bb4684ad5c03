/*
 * Room entity recording one uploaded file, linked to its question by the String question_id and to
 * its questionnaire by questionnaire_id; it is built only through its constructor and has no
 * setters.
 */
package app.uk.co.incase.mayowynnebaxter.roommodel;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * A file uploaded as the answer to a question.
 */
@Entity
public class QuestionnaireAttachments {
    @PrimaryKey
    private long id;
    private String path;
    private String filename;
    private String question_id;
    private long questionnaire_id;
    private Date created_at;
    private Date updated_at;
    /**
     * A Date object that may be null; like the other two Dates it is stored through a type
     * converter registered on the database.
     */
    private Date deleted_at;

    public QuestionnaireAttachments(long id, String path, String filename, String question_id, long questionnaire_id, Date created_at, Date updated_at, Date deleted_at) {
        this.id = id;
        this.path = path;
        this.filename = filename;
        this.question_id = question_id;
        this.questionnaire_id = questionnaire_id;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.deleted_at = deleted_at;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getFilename() {
        return filename;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public long getQuestionnaire_id() {
        return questionnaire_id;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public Date getDeleted_at() {
        return deleted_at;
    }
}
