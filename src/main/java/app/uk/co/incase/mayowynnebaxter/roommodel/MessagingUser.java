/*
 * A Room entity row for the user who sent a message, fixed at construction.
 */
package app.uk.co.incase.mayowynnebaxter.roommodel;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * The sender of a message.
 */
@Entity
public class MessagingUser {
    /**
     * Keyed by user id, so a second sender row with the same id collides with the first even when
     * it is for a different message.
     */
    @PrimaryKey
    private long id;
    private String email;
    private String name;
    private Date created_at;
    private Date updated_at;
    /**
     * The message is referenced by id only, with no declared foreign key.
     */
    private long messageId;

    public MessagingUser(long id, String email, String name, Date created_at, Date updated_at, long messageId) {
        this.id = id;
        this.email = email;
        this.name = name;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.messageId = messageId;
    }

    public long getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public long getMessageId() {
        return messageId;
    }
}
