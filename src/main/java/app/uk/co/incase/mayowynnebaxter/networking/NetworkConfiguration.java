/*
 * Holds the base address strings for the app's backend and two outside services. The fields are
 * not final, so code may reassign them at runtime.
 */
package app.uk.co.incase.mayowynnebaxter.networking;

public class NetworkConfiguration {
    public static String INCASE_API_BASEURL = "https://production.backend.example/";
    /**
     * Ends with an empty customer_ref parameter, so a reference is meant to be appended to this
     * string.
     */
    public static String DIRECT_ID_URL = "https://uk.connect.directid.co/?client_id=YOUR_CLIENT_ID&customer_ref=";
    public static String SUMSUB_API_ID_CHECK_URL = "https://api.sumsub.com/";
}
