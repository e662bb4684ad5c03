/*
 * Room entity for one signer of a questionnaire, made through the empty constructor and filled
 * through setters, which Room also uses to fill each field when it reads a row.
 */
package app.uk.co.incase.mayowynnebaxter.roommodel;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A party who signs a questionnaire.
 */
@Entity
public class QuestionnaireSignature {
    @PrimaryKey
    private long id;
    /**
     * Null until setPath is called, as are name and filename until their setters run.
     */
    private String path;
    private String name;
    private String filename;
    private long user_id;
    private boolean signed;
    private long questionnaire_id;

    public QuestionnaireSignature() {
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getFilename() {
        return filename;
    }

    public long getUser_id() {
        return user_id;
    }

    public boolean isSigned() {
        return signed;
    }

    public long getQuestionnaire_id() {
        return questionnaire_id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
    }

    public void setQuestionnaire_id(long questionnaire_id) {
        this.questionnaire_id = questionnaire_id;
    }
}
