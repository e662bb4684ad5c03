/*
 * A Room entity row naming one option of a document, built empty and filled through setters;
 * DocumentOptions reads these by document id.
 */
package app.uk.co.incase.mayowynnebaxter.roommodel;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * An option the client can choose on a document.
 */
@Entity
public class DocumentOption {
    /**
     * A string key that must be set before insert, since Room rejects a null primary key.
     */
    @PrimaryKey
    @NonNull
    private String id;
    private long documentId;
    private String name;

    public DocumentOption() {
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
