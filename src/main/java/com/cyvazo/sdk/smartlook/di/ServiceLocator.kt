/*
 * Gives the rest of the SDK one shared instance of each component, building each instance only
 * when its property or obtain function is first read. Every property uses Kotlin's default lazy
 * mode, which synchronizes first-time initialization so that concurrent first readers get the same
 * instance and later reads skip the lock. The obtain functions return those properties and carry
 * @JvmStatic so that Java callers can call them as static methods. Nothing here resets or replaces
 * an instance.
 */
package com.cyvazo.sdk.smartlook.di

import com.cyvazo.sdk.smartlook.SmartlookApi
import com.cyvazo.sdk.smartlook.analytics.CachedSessionsProcessor
import com.cyvazo.sdk.smartlook.analytics.SessionManager
import com.cyvazo.sdk.smartlook.analytics.error.ANRTrackingHandler
import com.cyvazo.sdk.smartlook.analytics.error.CrashTrackingHandler
import com.cyvazo.sdk.smartlook.analytics.events.AnalyticsManager
import com.cyvazo.sdk.smartlook.analytics.video.handlers.ScreenLifecycleHandler
import com.cyvazo.sdk.smartlook.analytics.orientation.VideoCaptureHandler
import com.cyvazo.sdk.smartlook.analytics.masking.ScreenshotHandler
import com.cyvazo.sdk.smartlook.interceptors.helpers.InterceptHelper
import com.cyvazo.sdk.smartlook.manager.DataUploader
import com.cyvazo.sdk.smartlook.manager.RestSessionManager

/**
 * Holds the SDK's shared components, each created lazily on first access.
 */
internal object ServiceLocator {

    /**
     * The constructor runs inside the lazy block, so its side effects happen on whichever thread
     * first reads this property, not when the object loads.
     */
    val smartlookApi by lazy {
        SmartlookApi()
    }

    val recorderApiHandler by lazy {
        RestSessionManager()
    }

    val uploadApiHandler by lazy {
        DataUploader()
    }

    val crashTrackingHandler by lazy {
        CrashTrackingHandler()
    }

    val anrTrackingHandler by lazy {
        ANRTrackingHandler()
    }

    val tracker by lazy {
        AnalyticsManager()
    }

    val screenLifecycleHandler by lazy {
        ScreenLifecycleHandler()
    }

    val videoCaptureHandler by lazy {
        VideoCaptureHandler()
    }

    val screenshotHandler by lazy {
        ScreenshotHandler()
    }

    val sessionHandler by lazy {
        SessionManager()
    }

    val cacheHandler by lazy {
        CachedSessionsProcessor()
    }

    val interceptHandler by lazy {
        InterceptHelper()
    }

    /**
     * Calling this function triggers the same lazy initialization as reading the property
     * directly.
     */
    @JvmStatic
    fun obtainSmartlookApi(): SmartlookApi {
        return smartlookApi
    }

    @JvmStatic
    fun obtainRecorderApiHandler(): RestSessionManager {
        return recorderApiHandler
    }

    @JvmStatic
    fun obtainUploadApiHandler(): DataUploader {
        return uploadApiHandler
    }

    @JvmStatic
    fun obtainCrashTrackingHandler(): CrashTrackingHandler {
        return crashTrackingHandler
    }

    @JvmStatic
    fun obtainTracker(): AnalyticsManager {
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
    fun obtainScreenshotHandler(): ScreenshotHandler {
        return screenshotHandler
    }

    @JvmStatic
    fun obtainSessionHandler(): SessionManager {
        return sessionHandler
    }

    @JvmStatic
    fun obtainCacheHandler(): CachedSessionsProcessor {
        return cacheHandler
    }

    @JvmStatic
    fun obtainInterceptHandler(): InterceptHelper {
        return interceptHandler
    }
}
