/*
 * Collects per-frame timing from Android's frame metrics callback for activity windows and other
 * windows, summing every tracked window into one shared set of counters. `startTracking` or
 * `startTrackingWindows` attach the single `FrameMetricsListener` and record a start time per
 * window, and each callback adds one frame to the totals. `stopTracking` or `stopTrackingWindow`
 * detach it. `takeSnapshot` turns the totals into `FrameStats` averages and then clears them, so
 * each snapshot covers the frames since the previous snapshot or reset. Below API 24 the start and
 * stop calls return without effect.
 */
package com.cyvazo.sdk.smartlook.analytics.jank

import android.app.Activity
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.FrameMetrics
import android.view.Window
import androidx.annotation.RequiresApi
import com.cyvazo.sdk.smartlook.SdkConfig
import com.cyvazo.sdk.smartlook.util.FeatureGate
import java.util.WeakHashMap

object JankTracker {

    // Frames whose total duration exceeds this count as janky.
    private const val FRAME_DURATION_MS = 17f

    @RequiresApi(Build.VERSION_CODES.N)
    private object FrameMetricsListener : Window.OnFrameMetricsAvailableListener {
        override fun onFrameMetricsAvailable(
            window: Window,
            frameMetrics: FrameMetrics,
            dropCountSinceLastInvocation: Int
        ) {
            // Works on a copy made with the `FrameMetrics` copy constructor rather than on the
            // instance passed in.
            accumulateFrame(FrameMetrics(frameMetrics))
            // A frame keeps the start tracking recorded; it only stands in for a missing one.
            if (getWindowStartTime(window) == null) recordWindowStart(window)
        }
    }

    /**
     * The same listener instance is attached to every window, so frames from all windows land in
     * the same counters.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    private val frameListener: Window.OnFrameMetricsAvailableListener = FrameMetricsListener

    /**
     * Running totals since the last reset, summed across all tracked windows. Durations are in
     * milliseconds.
     */
    private var frameCount: Int = 0
    private var jankyCount: Int = 0
    private var totalRenderDuration: Float = 0f
    private var totalLayoutMeasureDuration: Float = 0f
    private var totalDrawDuration: Float = 0f
    private var totalGpuCommandsDuration: Float = 0f
    private var totalAnimationDuration: Float = 0f
    /**
     * Weak keys let a destroyed window drop out without an explicit stop call. Kept from the
     * first window tracked on, so every attached listener stays recorded and removable.
     */
    private val windowStartTimes = WeakHashMap<Window, Long>()
    /**
     * Maps each window to its attached listener. `startTrackingWindows` uses it to skip windows
     * already tracked, and the stop calls take their entry from it before detaching.
     */
    private val frameListeners = WeakHashMap<Window, Window.OnFrameMetricsAvailableListener>()

    fun getWindowStartTime(window: Window?): Long? =
        window?.let { windowStartTimes[it] }

    fun startTracking(activity: Activity) {
        // Unlike `startTrackingWindows`, this also requires `FeatureGate` to enable
        // `SdkConfig.platforms`.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !FeatureGate.isEnabled(
                SdkConfig.platforms
            )
        ) {
            return
        }
        val listener = frameListener
        // Recorded before attaching, so the start time is set even if attaching throws.
        recordWindowStart(activity.window)
        try {
            // `Handler()` binds callbacks to the calling thread's looper. Without one it throws,
            // the exception is swallowed, and the window stays untracked.
            activity.window.addOnFrameMetricsAvailableListener(listener, Handler())
            // Stored only after a successful attach, so a failed attach leaves nothing for the
            // stop calls to remove.
            frameListeners[activity.window] = listener
        } catch (e: Exception) {
            /* ignored */
        }
    }

    fun stopTracking(activity: Activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !FeatureGate.isEnabled(
                SdkConfig.platforms
            )
        ) {
            return
        }
        // An untracked window skips the framework call.
        frameListeners.remove(activity.window)?.let {
            try {
                activity.window.removeOnFrameMetricsAvailableListener(it)
            } catch (e: Exception) {
                /* ignored */
            }
        }
        // Only this activity's window is forgotten; other tracked windows keep their listeners.
        windowStartTimes.remove(activity.window)
    }

    fun startTrackingWindows(windows: List<Any>) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return
        }
        // Entries that are not a `Window` are ignored, and windows already in `frameListeners` are
        // skipped.
        windows.filterIsInstance<Window>()
            .filter { frameListeners[it] == null }
            .forEach { attachListener(it) }
    }

    @RequiresApi(Build.VERSION_CODES.N)
    private fun attachListener(window: Window) {
        val listener = frameListener
        recordWindowStart(window)
        try {
            window.addOnFrameMetricsAvailableListener(listener, Handler(Looper.getMainLooper()))
            frameListeners[window] = listener
        } catch (e: Exception) {
            /* ignored */
        }
    }

    fun stopTrackingWindow(window: Window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return
        }
        // Unlike `stopTracking`, the window's start time is left in `windowStartTimes`.
        val listener = frameListeners.remove(window)
        if (listener != null) {
            try {
                window.removeOnFrameMetricsAvailableListener(listener)
            } catch (e: Exception) {
                /* ignored */
            }
        }
    }

    private fun recordWindowStart(window: Window) {
        windowStartTimes[window] = System.currentTimeMillis()
    }


    /**
     * Reads and clears in one call, so consecutive snapshots cover separate spans of frames.
     */
    @JvmStatic
    fun takeSnapshot(): FrameStats = buildFrameStats().also { reset() }

    /**
     * With no frames since the last reset every ratio divides zero by zero, giving NaN. For
     * example, 3 janky frames out of 60 gives 5%.
     */
    fun buildFrameStats(): FrameStats = FrameStats(
        renderedFrames            = frameCount,
        jankyFrames               = jankyCount,
        jankyFramePercentage      = (jankyCount.toFloat() / frameCount.toFloat()) * 100f,
        avgRenderDuration         = totalRenderDuration / frameCount.toFloat(),
        avgLayoutMeasureDuration  = totalLayoutMeasureDuration / frameCount.toFloat(),
        avgDrawDuration           = totalDrawDuration / frameCount.toFloat(),
        avgGpuCommandsDuration    = totalGpuCommandsDuration / frameCount.toFloat(),
        avgAnimationDuration      = totalAnimationDuration / frameCount.toFloat()
    )

    fun reset() {
        frameCount               = 0
        jankyCount               = 0
        totalRenderDuration      = 0f
        totalLayoutMeasureDuration = 0f
        totalDrawDuration        = 0f
        totalGpuCommandsDuration = 0f
        totalAnimationDuration   = 0f
    }

    @RequiresApi(Build.VERSION_CODES.N)
    private fun accumulateFrame(frameMetrics: FrameMetrics) {
        frameCount++

        val renderMs = frameMetrics.getMetricMillis(FrameMetrics.TOTAL_DURATION)
        // Janky means a total strictly above 17 ms: 16.6 ms is not janky, 17.5 ms is.
        if (renderMs > FRAME_DURATION_MS) {
            jankyCount++
        }
        totalRenderDuration += renderMs
        // `COMMAND_ISSUE_DURATION` is what `buildFrameStats` reports as the GPU commands average.
        totalLayoutMeasureDuration += frameMetrics.getMetricMillis(FrameMetrics.LAYOUT_MEASURE_DURATION)
        totalDrawDuration += frameMetrics.getMetricMillis(FrameMetrics.DRAW_DURATION)
        totalGpuCommandsDuration +=
            frameMetrics.getMetricMillis(FrameMetrics.COMMAND_ISSUE_DURATION)
        totalAnimationDuration += frameMetrics.getMetricMillis(FrameMetrics.ANIMATION_DURATION)
    }

    /**
     * `getMetric` reports nanoseconds, and multiplying by 1e-6 gives milliseconds, so 20,000,000
     * ns becomes 20.0 ms.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    private fun FrameMetrics.getMetricMillis(metric: Int): Float =
        (getMetric(metric).toDouble() * 1e-6).toFloat()
}
