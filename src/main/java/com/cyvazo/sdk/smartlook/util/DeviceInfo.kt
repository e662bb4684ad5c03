package com.cyvazo.sdk.smartlook.util

import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.view.WindowManager
import kotlin.math.max

/**
 * Facts about the device and the app the SDK runs in. The SDK is handed no context, so the
 * application is the one the process is running.
 */
internal object DeviceInfo {

    /**
     * Read through ActivityThread on every use; before the process has an application the call
     * gives null and the cast throws.
     */
    val application: Application
        get() = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application

    /**
     * The screen's dots per inch.
     */
    fun density(): Float = Resources.getSystem().displayMetrics.densityDpi.toFloat()

    /**
     * E.g. 1080x2400 gives 2400 in either orientation.
     */
    fun getScreenLongestSide(): Int = Resources.getSystem().displayMetrics.let { max(it.widthPixels, it.heightPixels) }

    /**
     * The display rotation in degrees (0, 90, 180 or 270).
     */
    @Suppress("DEPRECATION")
    fun getRotation(): Int =
        (application.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation * 90
}
