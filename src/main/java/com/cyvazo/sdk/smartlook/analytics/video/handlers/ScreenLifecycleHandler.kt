package com.cyvazo.sdk.smartlook.analytics.video.handlers

import android.app.Activity
import android.graphics.Point
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Follows the activity on screen and whether its frames are being recorded.
 */
internal class ScreenLifecycleHandler {

    private var activity: WeakReference<Activity>? = null
    private val recordingActive = AtomicBoolean(false)
    private val recordingEnabled = AtomicBoolean(true)
    private var recordingMode = 0

    val currentActivity: Activity?
        get() = activity?.get()

    fun setActivity(activity: Activity) {
        this.activity = WeakReference(activity)
    }

    fun clearActivity() {
        activity = null
    }

    fun isRecordingActive() = recordingActive

    fun isRecordingEnabled() = recordingEnabled

    fun setRecordingMode(mode: Int) {
        recordingMode = mode
    }

    fun reset() {
        recordingActive.set(false)
    }

    @Suppress("DEPRECATION")
    fun getScreenSize(): Point? = currentActivity?.let { activity ->
        Point().also { activity.windowManager.defaultDisplay.getRealSize(it) }
    }
}
