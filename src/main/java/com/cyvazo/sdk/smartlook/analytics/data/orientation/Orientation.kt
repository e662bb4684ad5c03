package com.cyvazo.sdk.smartlook.analytics.data.orientation

import android.view.Surface

/**
 * Intended to define a subset for screen orientation.
 *
 * @property PORTRAIT corresponds to [Surface.ROTATION_0]
 * @property LANDSCAPE_90 corresponds to [Surface.ROTATION_90]
 * @property LANDSCAPE_270 corresponds to [Surface.ROTATION_270]
 */
@Retention(AnnotationRetention.SOURCE)
internal annotation class Orientation {
    companion object {
        internal const val PORTRAIT = Surface.ROTATION_0
        internal const val LANDSCAPE_90 = Surface.ROTATION_90
        internal const val LANDSCAPE_270 = Surface.ROTATION_270

        /**
         * Converts session-compatible orientation to a simple one: 0 for portrait, 1 for any landscape.
         */
        fun toSimpleOrientation(@Orientation sessionOrientation: Int) =
            when (sessionOrientation) {
                PORTRAIT -> 0
                else -> 1
            }
    }
}
