/*
 * Records an intercepted network call's outcome: both public entry points pass a fixed status text
 * into one private step, which wraps the times and parser into an InterceptedRequest, registers it
 * with the session handler, then sends it to the analytics tracker.
 */
package com.cyvazo.sdk.smartlook.interceptors.network

import com.cyvazo.sdk.smartlook.analytics.SessionManager
import com.cyvazo.sdk.smartlook.analytics.events.AnalyticsManager
import com.cyvazo.sdk.smartlook.di.ServiceLocator
import com.cyvazo.sdk.smartlook.interceptors.model.InterceptedRequest
import com.cyvazo.sdk.smartlook.interceptors.parser.RequestParser
import com.cyvazo.sdk.smartlook.util.Logger

internal class NetworkRequestTracker {

    companion object {
        private val TAG = NetworkRequestTracker::class.java.simpleName
    }

    /**
     * Resolved from ServiceLocator on first access, not at construction.
     */
    val sessionHandler: SessionManager by lazy { ServiceLocator.sessionHandler }
    val tracker: AnalyticsManager by lazy { ServiceLocator.tracker }

    fun trackSuccess(startTime: Long, endTime: Long, requestParser: RequestParser) {
        track(startTime, endTime, "ok", requestParser)
    }

    fun trackError(startTime: Long, endTime: Long, requestParser: RequestParser) {
        track(startTime, endTime, "error", requestParser)
    }

    private fun track(startTime: Long, endTime: Long, status: String, requestParser: RequestParser) {
        val event = InterceptedRequest(startTime, endTime, status, requestParser)

        sessionHandler.addSessionListener(event)

        // A tracker failure is only logged, so the listener registration above is not undone.
        try {
            tracker.trackRequest(event)
        } catch (e: Exception) {
            Logger.log(-1, TAG, e)
        }
    }

}
