package app.uk.co.incase.mayowynnebaxter.apimodel.Users;

/**
 * The firm that runs a case, with the features it has switched on.
 */
public class OrganisationDto {
    private long id;
    private String name;
    private String default_type;
    private String telephone;
    /**
     * The coordinates are kept as the strings sent, so parse them before any arithmetic.
     */
    private String longitude;
    private String latitude;
    /**
     * This is null when the reply has no features object, so check it before calling
     * getSignature_name.
     */
    private Features features;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDefault_type() {
        return default_type;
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

    public Features getFeatures() {
        return features;
    }

    /**
     * Feature switches; signature_name is 1 when questionnaire signatures carry names.
     */
    public static class Features {
        /**
         * This is an int, not a boolean; only the value 1 means the feature is on.
         */
        private int signature_name;

        public int getSignature_name() {
            return signature_name;
        }
    }
}
