package com.cyvazo.sdk.smartlook.di

import com.cyvazo.sdk.smartlook.SmartlookApi
import com.cyvazo.sdk.smartlook.analytics.CacheHandler
import com.cyvazo.sdk.smartlook.analytics.SessionHandler
import com.cyvazo.sdk.smartlook.analytics.error.ANRTrackingHandler
import com.cyvazo.sdk.smartlook.analytics.error.CrashTrackingHandler
import com.cyvazo.sdk.smartlook.analytics.event.TrackingHandler
import com.cyvazo.sdk.smartlook.analytics.video.handlers.ScreenLifecycleHandler
import com.cyvazo.sdk.smartlook.analytics.orientation.VideoCaptureHandler
import com.cyvazo.sdk.smartlook.analytics.masking.SSHandler
import com.cyvazo.sdk.smartlook.api.handlers.RecorderApiHandler
import com.cyvazo.sdk.smartlook.api.handlers.UploadApiHandler
import com.cyvazo.sdk.smartlook.interceptors.helpers.InterceptHelper

/**
 * Holds the SDK's shared components, each created lazily on first access.
 */
object ServiceLocator2 {

    /**
     * Kotlin's default lazy is synchronized, so even if several threads read a property first at
     * once, its constructor runs once and every caller shares that instance. If a constructor
     * throws, nothing is cached and the next access tries again.
     */
    val smartlookApi by lazy {
        SmartlookApi()
    }

    /**
     * A handler is built on whichever thread first reads it, so the cost of its constructor falls
     * on that caller.
     */
    val recorderApiHandler by lazy {
        RecorderApiHandler()
    }

    val uploadApiHandler by lazy {
        UploadApiHandler()
    }

    val crashTrackingHandler by lazy {
        CrashTrackingHandler()
    }

    val anrTrackingHandler by lazy {
        ANRTrackingHandler()
    }

    val tracker by lazy {
        TrackingHandler()
    }

    val screenLifecycleHandler by lazy {
        ScreenLifecycleHandler()
    }

    val videoCaptureHandler by lazy {
        VideoCaptureHandler()
    }

    val ssHandler by lazy {
        SSHandler()
    }

    val sessionHandler by lazy {
        SessionHandler()
    }

    val cacheHandler by lazy {
        CacheHandler()
    }

    val interceptHandler by lazy {
        InterceptHelper()
    }

    @JvmStatic
    fun obtainSmartlookApi(): SmartlookApi {
        return smartlookApi
    }

    @JvmStatic
    fun obtainRecorderApiHandler(): RecorderApiHandler {
        return recorderApiHandler
    }

    @JvmStatic
    fun obtainUploadApiHandler(): UploadApiHandler {
        return uploadApiHandler
    }

    @JvmStatic
    fun obtainCrashTrackingHandler(): CrashTrackingHandler {
        return crashTrackingHandler
    }

    @JvmStatic
    fun obtainTracker(): TrackingHandler {
        return tracker
    }

    @JvmStatic
    fun obtainScreenLifecycleHandler(): ScreenLifecycleHandler {
        return screenLifecycleHandler
    }

    @JvmStatic
    fun obtainVideoCaptureHandler(): VideoCaptureHandler {
        return videoCaptureHandler
    }

    @JvmStatic
    fun obtainSsHandler(): SSHandler {
        return ssHandler
    }

    @JvmStatic
    fun obtainSessionHandler(): SessionHandler {
        return sessionHandler
    }

    @JvmStatic
    fun obtainCacheHandler(): CacheHandler {
        return cacheHandler
    }

    @JvmStatic
    fun obtainInterceptHandler(): InterceptHelper {
        return interceptHandler
    }
}
