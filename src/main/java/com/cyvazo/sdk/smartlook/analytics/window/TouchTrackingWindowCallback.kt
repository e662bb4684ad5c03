/*
 * Wraps a window's original callback so touches and attach or detach events can be observed
 * without changing how the window behaves. Each touch goes first to the inherited handleTouchEvent
 * and then down the delegate chain through super. The four multitouch overrides pass their events
 * unchanged to touchCallback. Attach and detach notices reach attachmentCallback before the
 * wrapped callback runs.
 */
package com.cyvazo.sdk.smartlook.analytics.window

import android.view.MotionEvent
import android.view.Window
import com.cyvazo.sdk.smartlook.analytics.data.MultitouchEvent
import com.cyvazo.sdk.smartlook.analytics.touch.WindowTouchHook
import java.lang.ref.WeakReference

internal class TouchTrackingWindowCallback(
    callback: Window.Callback,
    private val touchCallback: WindowTouchHook.TouchCallback,
    private val attachmentCallback: WindowTouchHook.AttachmentCallback,
    private val weakWindow: WeakReference<Window>
) : WindowCallbackDelegate(callback), Window.Callback {

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        handleTouchEvent(event)

        return super.dispatchTouchEvent(event)
    }

    override fun onAttachedToWindow() {
        weakWindow.get()?.let { attachmentCallback.onAttached(it) }

        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        weakWindow.get()?.let { attachmentCallback.onDetached(it) }

        super.onDetachedFromWindow()
    }

    override fun onTap(multitouch: MultitouchEvent) {
        touchCallback.onTap(multitouch)
    }

    override fun onMove(multitouch: MultitouchEvent) {
        touchCallback.onMove(multitouch)
    }

    override fun onPointerDown(multitouch: MultitouchEvent) {
        touchCallback.onPointerDown(multitouch)
    }

    override fun onPointerUp(multitouch: MultitouchEvent) {
        touchCallback.onPointerUp(multitouch)
    }
}
