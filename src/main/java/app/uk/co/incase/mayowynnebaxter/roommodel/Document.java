/*
 * A Room entity row for a document of a case update, fixed at construction.
 */
package app.uk.co.incase.mayowynnebaxter.roommodel;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * A document of a case update.
 */
@Entity
public class Document {
    /**
     * Not the key, so many documents can share one caseUpdateId; getDocumentsForUpdate in
     * Documents takes such an update id.
     */
    private long caseUpdateId;
    @PrimaryKey
    private long id;
    private String filename;
    private Date created_at;
    private Date updated_at;
    /**
     * The object has no setter; Documents.markAsRead changes the stored value through the DAO
     * instead.
     */
    private Date read_at;

    public Document(long caseUpdateId, long id, String filename, Date created_at, Date updated_at, Date read_at) {
        this.caseUpdateId = caseUpdateId;
        this.id = id;
        this.filename = filename;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.read_at = read_at;
    }

    public long getCaseUpdateId() {
        return caseUpdateId;
    }

    public long getId() {
        return id;
    }

    public String getFilename() {
        return filename;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public Date getRead_at() {
        return read_at;
    }
}
