/*
 * Returns session check responses and recording init responses from one of two sources, chosen on
 * each call by the fromCache flag: the cached-sessions processor or the live session manager. Both
 * sources are looked up in ServiceLocator lazily, so that lookup happens on first use rather than
 * when the accessor is built. Subclasses reach the same two instances through the protected
 * properties.
 */
package com.cyvazo.sdk.smartlook.manager

import com.cyvazo.sdk.smartlook.analytics.CachedSessionsProcessor
import com.cyvazo.sdk.smartlook.analytics.SessionManager
import com.cyvazo.sdk.smartlook.di.ServiceLocator
import com.cyvazo.sdk.smartlook.network.model.CheckResponse
import com.cyvazo.sdk.smartlook.network.model.InitResponse

internal abstract class SessionAccessor {

    /**
     * Resolved once on first access and reused after that, so it reflects ServiceLocator's state
     * at that moment.
     */
    protected val sessionHandler: SessionManager by lazy { ServiceLocator.sessionHandler }
    protected val cacheHandler: CachedSessionsProcessor by lazy { ServiceLocator.cacheHandler }

    fun getSession(fromCache: Boolean): CheckResponse = if (fromCache)
        cacheHandler.getCheckResponse()
    else
        sessionHandler.getSessionConfig()

    /**
     * The cached branch does not use sessionName and returns the same cached check response as
     * getSession(true).
     */
    fun getSessionByName(fromCache: Boolean, sessionName: String): CheckResponse =
        if (fromCache)
            cacheHandler.getCheckResponse()
        else
            sessionHandler.getSessionByKey(sessionName).getCheckResponse()


    fun getRecording(fromCache: Boolean, recordingOrder: String): InitResponse =
        if (fromCache)
            cacheHandler.getInitResponse(recordingOrder)
        else
            sessionHandler.getSessionInitResponse(recordingOrder)

    /**
     * The cached branch does not use sessionName, so only recordingOrder selects the cached init
     * response.
     */
    fun getRecordingInSession(
        fromCache: Boolean,
        recordingOrder: String,
        sessionName: String
    ): InitResponse =
        if (fromCache)
            cacheHandler.getInitResponse(recordingOrder)
        else
            sessionHandler.getSessionByKey(sessionName).getInitResponse(recordingOrder)
}
