package app.uk.co.incase.mayowynnebaxter.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * The server's ISO 8601 dates, always in UTC.
 */
public class DateUtils {

    /**
     * The Z is literal text, so the zone comes only from setTimeZone.
     */
    public static final String ISO8601_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * A new formatter per call, since SimpleDateFormat is not thread-safe.
     */
    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat(ISO8601_PATTERN, Locale.UK);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * Null in, null out: several uploads pass dates that were never set.
     */
    public static String toISO8601UTC(Date date) {
        return date == null ? null : format().format(date);
    }

    /**
     * Null when the text is not a date; callers only handle JSONException.
     */
    public static Date fromISO8601UTC(String dateStr) {
        try {
            // Text that does not match the pattern exactly, such as one without milliseconds,
            // yields null.
            return format().parse(dateStr);
        } catch (ParseException e) {
            Timber.e(e);
            return null;
        }
    }
}
