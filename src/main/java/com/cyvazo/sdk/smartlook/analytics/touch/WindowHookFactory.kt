/*
 * Maps each given object to a touch hook by its type: a Window gets a WindowAttacher, a
 * PopupWindow gets a PopupWindowHook, and anything else gets null, so the result keeps the input's
 * length and order.
 */
package com.cyvazo.sdk.smartlook.analytics.touch

import android.view.Window
import android.widget.PopupWindow
import com.cyvazo.sdk.smartlook.analytics.touch.intercept.PopupWindowHook
import com.cyvazo.sdk.smartlook.analytics.window.WindowAttacher

internal object WindowHookFactory {

    fun wrapWindows(windows: List<Any>): List<WindowTouchHook?> = windows.map { wrapWindow(it) }

    private fun wrapWindow(window: Any): WindowTouchHook? {
        return when (window) {
            is Window -> WindowAttacher(window)
            is PopupWindow -> PopupWindowHook(window)
            else -> null
        }
    }
}
