package com.cyvazo.sdk.smartlook.manager

import com.cyvazo.sdk.smartlook.analytics.CacheHandler
import com.cyvazo.sdk.smartlook.analytics.SessionHandler
import com.cyvazo.sdk.smartlook.di.ServiceLocator
import com.cyvazo.sdk.smartlook.network.model.CheckResponse
import com.cyvazo.sdk.smartlook.network.model.InitResponse

/**
 * Picks between the cache handler and the session handler by the fromCache flag.
 */
abstract class SessionAccessor {

    /**
     * Resolved on first use, not when the accessor is built.
     */
    protected val sessionHandler: SessionHandler by lazy { ServiceLocator.provideSessionHandler() }
    protected val cacheHandler: CacheHandler by lazy { ServiceLocator.provideCacheHandler() }

    fun getSession(fromCache: Boolean): CheckResponse = if (fromCache)
        cacheHandler.getCheckResponse()
    else
        sessionHandler.getSessionConfig()

    /**
     * The cached path ignores sessionName and returns the single cached check response.
     */
    fun getSessionByName(fromCache: Boolean, sessionName: String): CheckResponse =
        if (fromCache)
            cacheHandler.getCheckResponse()
        else
            sessionHandler.getMemoryCachedSession(sessionName).getCheckResponse()


    fun getRecording(fromCache: Boolean, recordingOrder: String): InitResponse =
        if (fromCache)
            cacheHandler.getInitResponse(recordingOrder)
        else
            sessionHandler.getSessionInitResponse(recordingOrder)

    /**
     * The cached path ignores sessionName and looks up only by recordingOrder.
     */
    fun getRecordingInSession(
        fromCache: Boolean,
        recordingOrder: String,
        sessionName: String
    ): InitResponse =
        if (fromCache)
            cacheHandler.getInitResponse(recordingOrder)
        else
            sessionHandler.getMemoryCachedSession(sessionName).getInitResponse(recordingOrder)
}
