/*
 * Touch listener that feeds every event to the gesture detection it inherits and passes the
 * resulting tap, move and pointer notifications on to a TouchCallback. Each event is still handed
 * to the listener it wraps.
 */
package com.cyvazo.sdk.smartlook.analytics.touch.intercept

import android.view.MotionEvent
import android.view.View
import com.cyvazo.sdk.smartlook.analytics.data.MultitouchEvent
import com.cyvazo.sdk.smartlook.analytics.touch.MultitouchDetector
import com.cyvazo.sdk.smartlook.analytics.touch.WindowTouchHook

internal class TouchInterceptListener(
        private val wrappedListener: View.OnTouchListener?,
        private val touchCallback: WindowTouchHook.TouchCallback
) : MultitouchDetector(), View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Detection runs before the wrapped listener, so events are tracked whatever that listener
        // returns.
        handleTouchEvent(event)

        // With no wrapped listener, the event is reported as not consumed.
        return wrappedListener?.onTouch(v, event) ?: false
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
