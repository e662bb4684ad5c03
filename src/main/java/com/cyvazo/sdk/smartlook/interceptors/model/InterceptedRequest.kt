/*
 * Captures one tracked HTTP call's timing, status and current screen when constructed, and writes
 * its request details as JSON.
 */
package com.cyvazo.sdk.smartlook.interceptors.model

import com.cyvazo.sdk.smartlook.analytics.data.SessionListener
import com.cyvazo.sdk.smartlook.analytics.masking.ViewBounds
import com.cyvazo.sdk.smartlook.di.ServiceLocator
import com.cyvazo.sdk.smartlook.interceptors.parser.RequestParser
import org.json.JSONObject

/**
 * One tracked HTTP call, with the screen that was showing when it ended.
 */
internal class InterceptedRequest(
    startTime: Long,
    endTime: Long,
    private val status: String,
    private val requestParser: RequestParser
) : SessionListener {

    val startedAt = startTime
    /**
     * Fixed at construction: start 1000 and end 1250 give 250 ms.
     */
    val duration = endTime - startTime
    val statusCode = requestParser.getStatusCode()
    /**
     * Read at construction, so it names the activity in front when the event is made; null with no
     * activity.
     */
    val screenName = ServiceLocator.screenLifecycleHandler.currentActivity?.let { ViewBounds.getActivityName(it) }

    /**
     * Only URL, method, status and code go into the JSON; timing and screen stay as properties.
     */
    fun toJson(): JSONObject? = JSONObject().apply {
        put("url", requestParser.getUrl())
        put("method", requestParser.getMethod())
        put("status", status)
        put("statusCode", statusCode)
    }
}
