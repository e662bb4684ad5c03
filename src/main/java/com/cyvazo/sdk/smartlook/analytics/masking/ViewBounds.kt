/*
 * Names screens by their class's simple name and gives view areas as rectangles in window
 * coordinates, the space that taps and frames are measured in.
 */
package com.cyvazo.sdk.smartlook.analytics.masking

import android.app.Activity
import android.graphics.Rect
import android.view.View
import androidx.fragment.app.Fragment

internal object ViewBounds {

    @JvmStatic
    fun getActivityName(activity: Activity): String = activity.javaClass.simpleName

    @JvmStatic
    fun getFragmentName(fragment: Fragment): String = fragment.javaClass.simpleName

    /**
     * The first rect is copied before the union, so neither argument changes.
     */
    @JvmStatic
    fun union(first: Rect, second: Rect) = Rect(first).apply { union(second) }

    /**
     * The view's area in window coordinates, the frame's coordinates.
     */
    @JvmStatic
    fun getBounds(view: View): Rect {
        // getLocationInWindow fills [x, y] of the top-left corner; at (10, 40) a 100×50 view gives
        // Rect(10, 40, 110, 90).
        val location = IntArray(2)
        view.getLocationInWindow(location)
        return Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
    }
}
