/*
 * Room entity for one witness row, built only through its eleven-argument constructor and read
 * through getters, with no setters.
 */
package app.uk.co.incase.mayowynnebaxter.roommodel;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * A witness of a document signature; its columns are fixed by WitnessDao_Impl.
 */
@Entity
public class Witness {
    @PrimaryKey
    @NonNull
    private String id;
    private String name;
    private String email;
    private String telephone_number;
    private String address;
    private String tag;
    /**
     * Plain longs with no foreign keys declared, so the schema does not check them against any
     * document, update or user row.
     */
    private long document_id;
    private long update_id;
    private long user_id;
    private String signature_id;
    /**
     * May be null; Room stores this Date only through a type converter registered on the database.
     */
    private Date signed_at;

    public Witness(@NonNull String id, String name, String email, String telephone_number, String address, String tag, long document_id, long update_id, long user_id, String signature_id, Date signed_at) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.telephone_number = telephone_number;
        this.address = address;
        this.tag = tag;
        this.document_id = document_id;
        this.update_id = update_id;
        this.user_id = user_id;
        this.signature_id = signature_id;
        this.signed_at = signed_at;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getTelephone_number() {
        return telephone_number;
    }

    public String getAddress() {
        return address;
    }

    public String getTag() {
        return tag;
    }

    public long getDocument_id() {
        return document_id;
    }

    public long getUpdate_id() {
        return update_id;
    }

    public long getUser_id() {
        return user_id;
    }

    public String getSignature_id() {
        return signature_id;
    }

    public Date getSigned_at() {
        return signed_at;
    }
}
