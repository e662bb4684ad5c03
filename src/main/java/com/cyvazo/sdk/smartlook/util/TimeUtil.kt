/*
 * Formats epoch milliseconds as UTC ISO-8601 timestamps to the millisecond.
 */
package com.cyvazo.sdk.smartlook.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class TimeUtil {

    /**
     * Each call builds its own formatter, so no SimpleDateFormat state is shared between threads.
     */
    companion object {
        /**
         * Milliseconds as an ISO-8601 UTC time, e.g. 0 gives "1970-01-01T00:00:00.000Z".
         */
        fun toTimeString(millis: Long): String =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                .apply { timeZone = TimeZone.getTimeZone("UTC") }
                .format(Date(millis))
    }
}
