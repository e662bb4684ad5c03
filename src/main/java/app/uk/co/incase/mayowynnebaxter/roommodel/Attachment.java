/*
 * A Room entity row for one file of a message, fixed once constructed.
 */
package app.uk.co.incase.mayowynnebaxter.roommodel;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A file attached to a message.
 */
@Entity
public class Attachment {
    @PrimaryKey
    private long id;
    private String type;
    private String filename;
    /**
     * Links to the message by id only; no foreign key is declared, so Room neither checks nor
     * cascades it.
     */
    private long messageId;

    public Attachment(long id, String type, String filename, long messageId) {
        this.id = id;
        this.type = type;
        this.filename = filename;
        this.messageId = messageId;
    }

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getFilename() {
        return filename;
    }

    public long getMessageId() {
        return messageId;
    }
}
