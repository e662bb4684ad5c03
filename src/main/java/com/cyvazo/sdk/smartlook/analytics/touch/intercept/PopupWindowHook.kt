/*
 * Installs touch tracking on a PopupWindow by wrapping whatever interceptor it already has in a
 * TouchInterceptListener.
 */
package com.cyvazo.sdk.smartlook.analytics.touch.intercept

import android.view.View
import android.widget.PopupWindow
import com.cyvazo.sdk.smartlook.analytics.touch.WindowTouchHook
import com.cyvazo.sdk.smartlook.util.ReflectionUtils

internal class PopupWindowHook(private val popupWindow: PopupWindow) : WindowTouchHook() {

    override fun attach(touchCallback: TouchCallback, attachmentCallback: AttachmentCallback): Int {
        // The current interceptor is read by reflection from a private field. Any exception there
        // yields UNKNOWN and leaves the popup unchanged.
        val touchInterceptor = try {
            getTouchInterceptor()
        } catch (exception: Exception) {
            return WindowTouchHook.UNKNOWN
        }

        // An interceptor that is already a TouchInterceptListener means this popup was hooked
        // before, and returning here keeps it from being wrapped twice.
        if (touchInterceptor is TouchInterceptListener) {
            return WindowTouchHook.ALREADY_HOOKED
        }

        // The previous interceptor, possibly null, is kept inside the wrapper so the popup's own
        // touch handling still runs.
        val listenerWrapper = TouchInterceptListener(
                touchInterceptor,
                touchCallback
        )

        installInterceptor(listenerWrapper)

        return WindowTouchHook.SUCCESS
    }

    private fun installInterceptor(listenerWrapper: View.OnTouchListener) {
        popupWindow.setTouchInterceptor(listenerWrapper)
    }

    private fun getTouchInterceptor(): View.OnTouchListener? {
        return ReflectionUtils.getField("mTouchInterceptor", popupWindow) as View.OnTouchListener?
    }
}
