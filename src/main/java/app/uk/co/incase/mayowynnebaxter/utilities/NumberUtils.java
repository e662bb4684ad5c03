package app.uk.co.incase.mayowynnebaxter.utilities;

public class NumberUtils {

    /**
     * True when the text reads as a decimal number, such as "12" or "12.50".
     */
    public static boolean isNumeric(String text) {
        try {
            // Also accepts forms such as "1e3", "NaN" and " 12 "; null throws.
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
