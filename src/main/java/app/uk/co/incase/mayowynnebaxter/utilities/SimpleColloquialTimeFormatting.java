package app.uk.co.incase.mayowynnebaxter.utilities;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Date;

/**
 * Formats a past time the way people say it: "5 minutes ago", "Yesterday", and the plain date
 * once it is more than a week old.
 */
public class SimpleColloquialTimeFormatting {

    private final Context context;

    public SimpleColloquialTimeFormatting(Context context) {
        this.context = context;
    }

    public String niceTimeSince(Date date) {
        long now = System.currentTimeMillis();
        // A future date gives a negative difference and so also takes the relative branch.
        if (now - date.getTime() < DateUtils.WEEK_IN_MILLIS) {
            // Minutes are the finest unit, so seconds are never shown.
            return DateUtils.getRelativeTimeSpanString(date.getTime(), now, DateUtils.MINUTE_IN_MILLIS).toString();
        }
        return DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }
}
