/*
 * A Room entity row for one signature on a document, tied to both the document and its update,
 * built empty and filled through setters.
 */
package app.uk.co.incase.mayowynnebaxter.roommodel;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * A signature a document needs; it is completed once signed_at is set.
 */
@Entity
public class DocumentSignature {
    /**
     * A string key that must be set before insert, as Room rejects a null primary key.
     */
    @PrimaryKey
    @NonNull
    private String id;
    private String name;
    private long documentId;
    /**
     * Left null by the no-argument constructor, so a fresh row counts as unsigned until
     * setSigned_at gives it a date.
     */
    private Date signed_at;
    private long updateId;
    /**
     * Held as a long, and 0 when it is never set.
     */
    private long witness;
    private long user_id;

    public DocumentSignature() {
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

    public Date getSigned_at() {
        return signed_at;
    }

    public long getUpdateId() {
        return updateId;
    }

    public long getWitness() {
        return witness;
    }

    public long getUser_id() {
        return user_id;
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

    public void setSigned_at(Date signed_at) {
        this.signed_at = signed_at;
    }

    public void setUpdateId(long updateId) {
        this.updateId = updateId;
    }

    public void setWitness(long witness) {
        this.witness = witness;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }
}
