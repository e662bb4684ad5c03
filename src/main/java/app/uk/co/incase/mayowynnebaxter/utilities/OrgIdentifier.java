package app.uk.co.incase.mayowynnebaxter.utilities;

/**
 * The firm this build of the app belongs to; the server picks its cases and login by it.
 */
public class OrgIdentifier {
    /**
     * One firm per build; changing it points the app at another firm's cases.
     */
    public static String ORG_IDENTIFIER = "mayowynnebaxter";
}
