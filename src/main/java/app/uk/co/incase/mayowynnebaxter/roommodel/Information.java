/*
 * A Room entity row holding the organisation's information texts, built once through its
 * constructor and read through getters.
 */
package app.uk.co.incase.mayowynnebaxter.roommodel;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The organisation's information texts, stored for the case they were fetched for.
 */
@Entity
public class Information {
    /**
     * Stored as given; Room does not generate the id.
     */
    @PrimaryKey
    private long id;
    /**
     * Each text is kept as one string column; the entity neither parses nor formats it.
     */
    private String terms_and_conditions;
    private String privacy_policy;
    private String about_us;
    private String about_in_case;
    private String contact_us;
    /**
     * Both ids are plain columns with no declared foreign key, so Room checks neither the
     * organisation nor the case.
     */
    private long organisation_id;
    private long caseId;

    public Information(long id, String terms_and_conditions, String privacy_policy, String about_us, String about_in_case, String contact_us, long organisation_id, long caseId) {
        this.id = id;
        this.terms_and_conditions = terms_and_conditions;
        this.privacy_policy = privacy_policy;
        this.about_us = about_us;
        this.about_in_case = about_in_case;
        this.contact_us = contact_us;
        this.organisation_id = organisation_id;
        this.caseId = caseId;
    }

    public long getId() {
        return id;
    }

    public String getTerms_and_conditions() {
        return terms_and_conditions;
    }

    public String getPrivacy_policy() {
        return privacy_policy;
    }

    public String getAbout_us() {
        return about_us;
    }

    public String getAbout_in_case() {
        return about_in_case;
    }

    public String getContact_us() {
        return contact_us;
    }

    public long getOrganisation_id() {
        return organisation_id;
    }

    public long getCaseId() {
        return caseId;
    }
}
