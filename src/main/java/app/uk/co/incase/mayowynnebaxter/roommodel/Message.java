/*
 * A Room entity row for one message of a case, set once through its full constructor and read
 * through getters.
 */
package app.uk.co.incase.mayowynnebaxter.roommodel;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * A message of a case.
 */
@Entity
public class Message {
    /**
     * Stored as given; Room does not generate the id.
     */
    @PrimaryKey
    private long id;
    private String subject;
    private String message;
    private String sender_name;
    /**
     * userId and caseId link the message to a user and a case by id only; no foreign key is
     * declared.
     */
    private long userId;
    private long caseId;
    /**
     * These Date columns rely on a type converter registered on the database.
     */
    private Date read_at;
    private Date created_at;
    private Date updated_at;

    /**
     * Ignored by Room, which builds rows through the full constructor by matching parameter names
     * to fields.
     */
    @Ignore
    public Message() {
    }

    public Message(long id, String subject, String message, String sender_name, long userId, long caseId, Date read_at, Date created_at, Date updated_at) {
        this.id = id;
        this.subject = subject;
        this.message = message;
        this.sender_name = sender_name;
        this.userId = userId;
        this.caseId = caseId;
        this.read_at = read_at;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    public long getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public String getSender_name() {
        return sender_name;
    }

    public long getUserId() {
        return userId;
    }

    public long getCaseId() {
        return caseId;
    }

    public Date getRead_at() {
        return read_at;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public Date getUpdated_at() {
        return updated_at;
    }
}
