/*
 * Turns an intercepted network request into a request event carrying its status code, duration and
 * screen.
 */
package com.cyvazo.sdk.smartlook.analytics.event

import com.cyvazo.sdk.smartlook.di.ServiceLocator
import com.cyvazo.sdk.smartlook.interceptors.model.InterceptedRequest
import org.json.JSONObject

internal class RequestEvent(
    interceptedRequest: InterceptedRequest,
    properties: JSONObject?
) :
    Event("request", properties) {

    init {
        type = "request"
        value = interceptedRequest.statusCode.toString()
        // Offset is taken from request start, without the base check for a zero session start.
        time = interceptedRequest.startedAt - ServiceLocator.sessionHandler.getSessionStartTime()
        duration = interceptedRequest.duration
        screenName = interceptedRequest.screenName
    }

}
