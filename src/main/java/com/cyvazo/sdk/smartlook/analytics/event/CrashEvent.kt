/*
 * Records a crash as an error event with an empty name, whose value holds the crash stack trace.
 */
package com.cyvazo.sdk.smartlook.analytics.event

import org.json.JSONObject

internal class CrashEvent(crashStackTrace: String, properties: JSONObject?) : Event("", properties) {

    init {
        type = "error"
        value = crashStackTrace
    }

}
