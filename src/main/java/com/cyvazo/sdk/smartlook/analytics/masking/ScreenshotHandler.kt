package com.cyvazo.sdk.smartlook.analytics.masking

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.ViewGroup
import com.cyvazo.sdk.smartlook.di.ServiceLocator
import com.cyvazo.sdk.smartlook.util.DeviceInfo

/**
 * Takes the frames of a window: its views drawn, the sensitive ones covered as they stood before
 * and after the drawing, then turned and scaled to the video size.
 */
internal class ScreenshotHandler {

    fun takeFrame(root: ViewGroup): Bitmap {
        // Both lists are needed: a view moving during the draw must be covered at its old and new
        // places.
        val before = collectSensitiveViews(root)
        // createBitmap throws for a zero width or height, which VideoCaptureHandler.captureFrame
        // checks first. At four bytes a pixel, a 1080x2400 root takes about 10.4 MB.
        val frame = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(frame))
        SensitiveViewMasker.drawMasks(frame, before, collectSensitiveViews(root))
        val rotated = SensitiveViewMasker.rotateFrame(frame, DeviceInfo.getRotation())
        val videoSize = SensitiveViewMasker.fitToFrameAspect(SensitiveViewMasker.calculateMaxVideoSize(), rotated)
        return SensitiveViewMasker.scaleFrame(rotated, videoSize)
    }

    private fun collectSensitiveViews(root: ViewGroup) = with(ServiceLocator.sessionHandler) {
        SensitiveViewMasker.collectSensitiveViews(root, blacklistedViews, whitelistedViews, blacklistedClasses)
    }
}
