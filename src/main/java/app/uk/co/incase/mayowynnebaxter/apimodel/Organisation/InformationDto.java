/*
 * Read-only holder for the texts an organisation publishes. The public no-argument constructor
 * lets a reflective deserializer create it before its fields are set.
 */
package app.uk.co.incase.mayowynnebaxter.apimodel.Organisation;

/**
 * The firm's information pages, each held as text.
 */
public class InformationDto {
    private long id;
    private String terms_and_conditions;
    private String privacy_policy;
    private String about_us;
    private String about_in_case;
    private String contact_us;
    /**
     * Links these texts to their organisation, separate from this record's own id.
     */
    private long organisation_id;

    public InformationDto() {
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
}
