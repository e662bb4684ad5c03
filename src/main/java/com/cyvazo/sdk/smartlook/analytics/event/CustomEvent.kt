/*
 * Builds a custom-type event carrying a caller-supplied duration and an optional reason string as
 * its value.
 */
package com.cyvazo.sdk.smartlook.analytics.event

import org.json.JSONObject

internal class CustomEvent(
    eventName: String,
    duration: Long,
    props: JSONObject?,
    reason: String = ""
) :
    Event(eventName, props) {

    init {
        type = "custom"
        this.duration = duration
        value = reason
    }
}
