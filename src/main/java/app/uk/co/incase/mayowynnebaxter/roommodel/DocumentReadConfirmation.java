/*
 * A Room entity row recording a party's read confirmation for a document, built empty and filled
 * through setters.
 */
package app.uk.co.incase.mayowynnebaxter.roommodel;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * A party's confirmation that a document was read.
 */
@Entity
public class DocumentReadConfirmation {
    /**
     * Must be set before insert; Room rejects a null primary key.
     */
    @PrimaryKey
    @NonNull
    private String id;
    private String name;
    /**
     * Several rows can share one documentId, because only id is unique.
     */
    private long documentId;
    /**
     * Stored through the database's Date type converter; it stays null until a value is set.
     */
    private Date confirmedReadAt;
    private String partyName;

    public DocumentReadConfirmation() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getDocumentId() {
        return documentId;
    }

    public Date getConfirmedReadAt() {
        return confirmedReadAt;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDocumentId(long documentId) {
        this.documentId = documentId;
    }

    public void setConfirmedReadAt(Date confirmedReadAt) {
        this.confirmedReadAt = confirmedReadAt;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }
}
