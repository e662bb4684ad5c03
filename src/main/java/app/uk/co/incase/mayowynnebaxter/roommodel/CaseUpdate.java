/*
 * A Room entity row for a case update, holding its to-do flag, rating and timestamps; only read_at
 * can change after construction.
 */
package app.uk.co.incase.mayowynnebaxter.roommodel;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * An update of a case; todo is 1 while it is a to-do and 0 once it is completed or needs no action.
 */
@Entity
public class CaseUpdate {
    /**
     * Stored as given; Room does not generate the id.
     */
    @PrimaryKey
    private long id;
    private String type;
    private String title;
    private String summary;
    private float rating;
    private int todo;
    /**
     * Room cannot store Date by itself, so these columns rely on a type converter registered on
     * the database.
     */
    private Date read_at;
    private Date completed_at;
    private Date created_at;
    private Date updated_at;
    /**
     * Links to its case by id only; no foreign key is declared.
     */
    private long caseId;
    private String sender_name;

    /**
     * Room ignores this constructor and builds rows with the full one, matching each parameter to
     * the field of the same name.
     */
    @Ignore
    public CaseUpdate() {
    }

    public CaseUpdate(long id, String type, String title, String summary, float rating, int todo, Date read_at, Date completed_at, Date created_at, Date updated_at, long caseId, String sender_name) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.summary = summary;
        this.rating = rating;
        this.todo = todo;
        this.read_at = read_at;
        this.completed_at = completed_at;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.caseId = caseId;
        this.sender_name = sender_name;
    }

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public float getRating() {
        return rating;
    }

    public int getTodo() {
        return todo;
    }

    public Date getRead_at() {
        return read_at;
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

    public long getCaseId() {
        return caseId;
    }

    public String getSender_name() {
        return sender_name;
    }

    /**
     * The only setter, so a row can be stamped read in memory; writing it back is up to the
     * caller.
     */
    public void setRead_at(Date read_at) {
        this.read_at = read_at;
    }
}
