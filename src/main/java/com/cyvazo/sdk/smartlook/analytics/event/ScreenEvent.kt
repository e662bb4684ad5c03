/*
 * Records a screen enter or exit under a caller-given id and type, with time measured from session
 * start at creation.
 */
package com.cyvazo.sdk.smartlook.analytics.event

import com.cyvazo.sdk.smartlook.di.ServiceLocator
import org.json.JSONException
import org.json.JSONObject

internal class ScreenEvent(
    id: String,
    screenName: String,
    duration: Long,
    type: String,
    properties: JSONObject?
) : Event("Screen", properties) {

    companion object {

        /**
         * Only the exact string "start" maps to "url"; anything else, including an empty string,
         * gives "url_exit".
         */
        fun viewStateToEventType(viewState: String) = when (viewState) {
            "start" -> "url"
            else -> "url_exit"
        }

        /**
         * A failed put is swallowed, leaving an empty object.
         */
        fun generateViewTypeJson(viewType: String) = JSONObject().apply {
            try {
                put("type", viewType)
            } catch (ignored: JSONException) {
                // ignored
            }
        }

    }

    init {
        this.type = type
        this.id = id
        this.screenName = screenName
        // Replaces the base time with no check for a zero session start.
        time = System.currentTimeMillis() - ServiceLocator.sessionHandler.getSessionStartTime()
        this.duration = duration
    }
}
