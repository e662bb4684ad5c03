/*
 * Base type for objects that install touch tracking on a window. attach takes one callback for
 * touch notifications and one for attach and detach, and returns one of the three status codes
 * below.
 */
package com.cyvazo.sdk.smartlook.analytics.touch

import android.view.Window
import com.cyvazo.sdk.smartlook.analytics.data.MultitouchEvent

internal abstract class WindowTouchHook {

    interface TouchCallback {

        fun onTap(multitouch: MultitouchEvent)

        fun onMove(multitouch: MultitouchEvent)

        fun onPointerDown(multitouch: MultitouchEvent)

        fun onPointerUp(multitouch: MultitouchEvent)
    }

    /**
     * Both methods have empty bodies, so a subclass overrides only the ones it needs.
     */
    abstract class AttachmentCallback {
        open fun onAttached(window: Window) {}

        open fun onDetached(window: Window) {}
    }

    abstract fun attach(touchCallback: TouchCallback, attachmentCallback: AttachmentCallback): Int

    companion object {
        const val ALREADY_HOOKED = 1
        const val SUCCESS = 0
        const val UNKNOWN = 2
    }
}
