/*
 * Installs touch tracking on one window by replacing its callback with a
 * TouchTrackingWindowCallback that wraps the previous callback. Because the current callback is
 * checked for an existing wrapper first, calling attach again on the same window leaves a single
 * wrapper instead of stacking several.
 */
package com.cyvazo.sdk.smartlook.analytics.window

import android.view.Window
import com.cyvazo.sdk.smartlook.analytics.touch.WindowTouchHook
import java.lang.ref.WeakReference

internal class WindowAttacher(
    private val window: Window
) : WindowTouchHook() {

    // Returns SUCCESS when the callback was wrapped, ALREADY_HOOKED when it was already wrapped
    override fun attach(
        touchCallback: TouchCallback,
        attachmentCallback: AttachmentCallback
    ): Int {
        with(window) {
            val localCallback = callback
            if (localCallback is TouchTrackingWindowCallback) {
                return WindowTouchHook.ALREADY_HOOKED
            }
            callback = TouchTrackingWindowCallback(
                localCallback,
                touchCallback,
                attachmentCallback,
                WeakReference(window)
            )
        }
        return WindowTouchHook.SUCCESS
    }
}
