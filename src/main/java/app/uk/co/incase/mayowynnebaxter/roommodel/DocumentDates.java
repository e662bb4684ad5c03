/*
 * A Room entity row naming one date field of a document, built empty and filled through setters.
 */
package app.uk.co.incase.mayowynnebaxter.roommodel;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A date field to fill in on a document.
 */
@Entity
public class DocumentDates {
    /**
     * Room rejects a null primary key, so setId must be given a value before the row is inserted.
     */
    @PrimaryKey
    @NonNull
    private String id;
    private long documentId;
    private String name;

    public DocumentDates() {
    }

    public String getId() {
        return id;
    }

    public long getDocumentId() {
        return documentId;
    }

    public String getName() {
        return name;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public void setDocumentId(long documentId) {
        this.documentId = documentId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
