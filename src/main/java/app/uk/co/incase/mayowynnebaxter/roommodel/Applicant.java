/*
 * A Room entity for an applicant of a questionnaire, set once through its full constructor and
 * read through getters. It has no setters, so changing a row means writing a new object.
 */
package app.uk.co.incase.mayowynnebaxter.roommodel;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * An identity check applicant of a questionnaire; its columns are fixed by ApplicantDao_Impl.
 */
@Entity
public class Applicant {
    /**
     * Not generated by Room; the id passed in is the key, so two objects with the same id address
     * the same row.
     */
    @PrimaryKey
    private long id;
    private String applicant_id;
    private String token;
    private String info;
    private String review_status;
    /**
     * user_id and questionnaire_id are plain columns with no declared foreign key, so Room checks
     * neither.
     */
    private long user_id;
    private long questionnaire_id;

    public Applicant(long id, String applicant_id, String token, String info, String review_status, long user_id, long questionnaire_id) {
        this.id = id;
        this.applicant_id = applicant_id;
        this.token = token;
        this.info = info;
        this.review_status = review_status;
        this.user_id = user_id;
        this.questionnaire_id = questionnaire_id;
    }

    public long getId() {
        return id;
    }

    public String getApplicant_id() {
        return applicant_id;
    }

    public String getToken() {
        return token;
    }

    public String getInfo() {
        return info;
    }

    public String getReview_status() {
        return review_status;
    }

    public long getUser_id() {
        return user_id;
    }

    public long getQuestionnaire_id() {
        return questionnaire_id;
    }
}
