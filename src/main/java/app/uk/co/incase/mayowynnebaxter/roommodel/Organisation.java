/*
 * A Room entity row for the organisation running a case, built empty and filled through setters,
 * which Room also uses when reading rows.
 */
package app.uk.co.incase.mayowynnebaxter.roommodel;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The organisation that runs a case; one row per case.
 */
@Entity
public class Organisation {
    /**
     * The key is the case, not the organisation's own id, so an organisation running two cases is
     * stored in two rows.
     */
    @PrimaryKey
    private long caseId;
    /**
     * A plain column, so the same organisation id can appear in several rows.
     */
    private long id;
    private String default_type;
    private String name;
    private String telephone;
    /**
     * Coordinates are kept as strings, so any numeric use must parse them first.
     */
    private String longitude;
    private String latitude;
    /**
     * Held as an int, and 0 when it is never set.
     */
    private int signature_name;

    public Organisation() {
    }

    public long getCaseId() {
        return caseId;
    }

    public long getId() {
        return id;
    }

    public String getDefault_type() {
        return default_type;
    }

    public String getName() {
        return name;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public int getSignature_name() {
        return signature_name;
    }

    public void setCaseId(long caseId) {
        this.caseId = caseId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setDefault_type(String default_type) {
        this.default_type = default_type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setSignature_name(int signature_name) {
        this.signature_name = signature_name;
    }
}
