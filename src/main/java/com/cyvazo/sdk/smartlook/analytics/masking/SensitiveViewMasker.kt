/*
 * Masks sensitive screen regions on captured frames and sizes frames for video.
 * collectSensitiveViews walks the view tree and maps each sensitive view, or each numbered WebView
 * rect, to its bounds. drawMasks merges two such maps, from before and after a draw, and paints
 * every rect with the shared mask paint. calculateMaxVideoSize caps the size from the screen, and
 * fitToFrameAspect fits a frame into that cap, aligned to multiples of 16.
 */
package com.cyvazo.sdk.smartlook.analytics.masking

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.cyvazo.sdk.smartlook.di.ServiceLocator
import com.cyvazo.sdk.smartlook.util.DeviceInfo
import com.cyvazo.sdk.smartlook.util.Logger
import com.cyvazo.sdk.smartlook.util.ObjectFormatter
import com.cyvazo.sdk.smartlook.util.WebViewRectCollector
import java.lang.ref.WeakReference
import kotlin.math.min

internal object SensitiveViewMasker {

    private val TAG = VideoSize::class.java.simpleName

    /**
     * Created on first use with the current maskColor; after that only the maskColor setter
     * changes it.
     */
    private val sensitiveViewPaint: Paint by lazy {
        Paint().apply {
            color = maskColor
        }
    }
    /**
     * The setter copies the new colour into the paint, so later masks use it; the initial value
     * skips the setter and reaches the paint through the lazy initializer.
     */
    var maskColor = Color.BLACK
        set(value) {
            sensitiveViewPaint.color = value
            field = value
        }

    @JvmStatic
    fun drawMasks(
        frame: Bitmap,
        preDrawSensitiveViews: Map<ViewMapKey, Rect>,
        afterDrawSensitiveViews: Map<ViewMapKey, Rect>
    ): Bitmap {
        // The canvas draws straight into the given bitmap, so the caller's frame is changed in
        // place and returned.
        val canvas = Canvas(frame)

        val unionRects = mutableListOf<Rect>()
        val handledViews = mutableListOf<ViewMapKey>()
        // A key present in both maps yields one rect from ViewBounds.union instead of two masks;
        // handledViews keeps the loops below from adding it again.
        preDrawSensitiveViews.forEach { preDrawSensitiveView ->
            afterDrawSensitiveViews.forEach { afterDrawSensitiveView ->
                // Map contains index (webView only)
                if (preDrawSensitiveView.key == afterDrawSensitiveView.key) {
                    unionRects.add(ViewBounds.union(preDrawSensitiveView.value, afterDrawSensitiveView.value))
                    handledViews.add(preDrawSensitiveView.key)
                }
            }
        }
        preDrawSensitiveViews.forEach { preDrawSensitiveView ->
            // Map contains index (webView only)
            if (preDrawSensitiveView.key !in handledViews) {
                unionRects.add(preDrawSensitiveView.value)
            }
        }
        afterDrawSensitiveViews.forEach { afterDrawSensitiveView ->
            // Map contains index (webView only)
            if (afterDrawSensitiveView.key !in handledViews) {
                unionRects.add(afterDrawSensitiveView.value)
            }
        }

        unionRects.forEach { rect ->
            canvas.drawRect(rect, sensitiveViewPaint)
        }

        return frame
    }

    @JvmStatic
    fun collectSensitiveViews(
        rootView: ViewGroup,
        blacklistedViews: List<WeakReference<View>>,
        whitelistedViews: List<WeakReference<View>>,
        blacklistedClasses: List<Class<*>>
    ): Map<ViewMapKey, Rect> {
        val sensitiveViews = mutableMapOf<ViewMapKey, Rect>()
        collectSensitiveViewsInto(
            rootView,
            blacklistedViews,
            whitelistedViews,
            blacklistedClasses,
            sensitiveViews
        )
        return sensitiveViews.toMap()
    }

    private fun collectSensitiveViewsInto(
        rootView: ViewGroup,
        blacklistedViews: List<WeakReference<View>>,
        whitelistedViews: List<WeakReference<View>>,
        blacklistedClasses: List<Class<*>>,
        sensitiveViews: MutableMap<ViewMapKey, Rect>
    ) {
        (0 until rootView.childCount)
            .map { rootView.getChildAt(it) }
            .forEach { view ->
                if (!view.isCandidate()) {
                    // Skipping here also skips the whole subtree, because the recursion comes
                    // later in this body.
                    return@forEach
                }

                if (view.isSensitive(blacklistedViews, whitelistedViews, blacklistedClasses)) {
                    sensitiveViews[ViewMapKey(view)] = ViewBounds.getBounds(view)

                    // On API 18 and above a clipping group's children draw inside its
                    // already-masked bounds, so its subtree is not walked.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && view is ViewGroup && view.clipChildren) {
                        // Skip the children of view groups that clip them
                        return@forEach
                    }
                } else if (view is WebView) {
                    // A WebView that is not sensitive as a whole still adds each collected rect,
                    // keyed by its list position so drawMasks can pair it across both passes.
                    WebViewRectCollector.collectRects(view)
                        .forEachIndexed { index, rect ->
                            sensitiveViews[ViewMapKey(view, index)] = rect
                        }
                }
                if (view is ViewGroup) {
                    collectSensitiveViewsInto(
                        view,
                        blacklistedViews,
                        whitelistedViews,
                        blacklistedClasses,
                        sensitiveViews
                    )
                }
            }
    }

    fun rotateFrame(frame: Bitmap, rotation: Int): Bitmap {
        // Only 90 and 270 build a rotated bitmap; 0, 180 and any other value return the input
        // unchanged.
        return when (rotation) {
            90, 270 -> {
                val matrix = Matrix()
                matrix.postRotate(rotation.toFloat())
                Bitmap.createBitmap(frame, 0, 0, frame.width, frame.height, matrix, true)
            }
            else -> frame
        }
    }

    fun scaleFrame(frame: Bitmap, videoSize: VideoSize): Bitmap {
        // Stretches to exactly videoSize without keeping the aspect ratio.
        return Bitmap.createScaledBitmap(frame, videoSize.width, videoSize.height, true)
    }

    /**
     * A longest side of 2400 gives 1200, capped to 720; 1280 gives 640.
     */
    private fun getMaxVideoDimension(): Int {
        // Max 50% size of larger side, but no more than 720p
        return min((DeviceInfo.getScreenLongestSide() / 2), 720)
    }

    fun calculateMaxVideoSize(): VideoSize {
        val screenLifecycleService = ServiceLocator.screenLifecycleHandler

        // Height is always the max dimension and width follows the screen ratio; a null screen
        // size throws. For example 1080 by 2400 at rotation 0 gives 720 times 0.45, so 324 by 720.
        val (videoWidth, videoHeight) = when (DeviceInfo.getRotation()) {
            0 -> {
                val resolutionRatio =
                    screenLifecycleService.getScreenSize()!!.x.toFloat() / screenLifecycleService.getScreenSize()!!.y

                getMaxVideoDimension() * resolutionRatio to getMaxVideoDimension().toFloat()
            }
            else -> {
                val resolutionRatio =
                    screenLifecycleService.getScreenSize()!!.y.toFloat() / screenLifecycleService.getScreenSize()!!.x

                getMaxVideoDimension() * resolutionRatio to getMaxVideoDimension().toFloat()
            }
        }

        return VideoSize(videoWidth.toInt(), videoHeight.toInt()).also {
            Logger.debug(-1, TAG, "Max video size: ${ObjectFormatter.describe(it)}")
        }
    }

    fun fitToFrameAspect(maxVideoSize: VideoSize, frame: Bitmap): VideoSize {
        val frameAspectRatio = frame.width.toFloat() / frame.height
        val maxAspectRatio = maxVideoSize.width.toFloat() / maxVideoSize.height

        val videoWidth: Int
        val videoHeight: Int
        // Max 324 by 720 (0.45) with a 1080 by 1920 frame (0.5625) takes the else branch: 324 by
        // 576, aligned to 320 by 576.
        if (maxAspectRatio > frameAspectRatio) {
            // Frame is vertically constrained (bound by max height)
            videoWidth = (maxVideoSize.height * frameAspectRatio).toInt()
            videoHeight = maxVideoSize.height
        } else {
            // Frame is horizontally constrained (bound by max width)
            videoWidth = maxVideoSize.width
            videoHeight = (maxVideoSize.width / frameAspectRatio).toInt()
        }

        return alignVideoSize(videoWidth, videoHeight)
    }

    /**
     * Odd values are bumped to even, then cut to a multiple of 16: 331 becomes 332 and then 320,
     * 14 becomes 0, 15 becomes 16.
     */
    private fun alignVideoSize(videoWidth: Int, videoHeight: Int): VideoSize {
        var adjustedVideoWidth = videoWidth
        if (adjustedVideoWidth % 2 == 1) {
            adjustedVideoWidth++
        }
        var adjustedVideoHeight = videoHeight
        if (adjustedVideoHeight % 2 == 1) {
            adjustedVideoHeight++
        }
        return VideoSize(
            width = adjustedVideoWidth - (adjustedVideoWidth % 16),
            height = adjustedVideoHeight - (adjustedVideoHeight % 16)
        )
    }

    /**
     * Data-class equality keeps a whole view (null index) and each numbered rect of the same
     * WebView as separate keys.
     */
    data class ViewMapKey(val view: View, val index: Int? = null)
}
