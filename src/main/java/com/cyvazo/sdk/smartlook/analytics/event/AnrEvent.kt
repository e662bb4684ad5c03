/*
 * Records an application-not-responding report as an error event whose value carries the given
 * stack trace.
 */
package com.cyvazo.sdk.smartlook.analytics.event

import org.json.JSONObject

internal class AnrEvent(stackTrace: String, properties: JSONObject?) : Event(ANR_EVENT_NAME, properties) {

    companion object {
        private const val ANR_EVENT_NAME = "ApplicationNotResponding"
    }

    init {
        type = "error"
        value = stackTrace
    }

}
