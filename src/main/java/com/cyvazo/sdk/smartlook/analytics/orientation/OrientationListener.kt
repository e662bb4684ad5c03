/*
 * Reduces raw device orientation degrees to buckets 0, 1 or 3 and tells a subclass only when the
 * bucket changes, passing the old and new bucket.
 */
package com.cyvazo.sdk.smartlook.analytics.orientation

import android.content.Context
import android.view.OrientationEventListener

abstract class OrientationListener : OrientationEventListener {

    private var currentOrientation: Int = 0

    constructor(context: Context) : super(context)
    constructor(context: Context, rate: Int) : super(context, rate)

    override fun onOrientationChanged(orientation: Int) {
        // Negative readings, such as the -1 reported when the device lies flat, change nothing.
        if (orientation < 0) {
            return
        }
        var newOrientation = 0
        // Degrees 0–45 and anything above 315 stay in bucket 0. For example, 100 gives 1, 270
        // gives 3, and 330 gives 0.
        if (orientation < 0 || 45 < orientation) {
            if (46 <= orientation && 135 >= orientation) {
                newOrientation = 1
            } else if (136 <= orientation && 225 >= orientation) {
                // This range reports the same bucket as the upright one.
                newOrientation = 0
            } else if (226 <= orientation && 315 >= orientation) {
                newOrientation = 3
            }
        } else {
            newOrientation = 0
        }
        // Because `currentOrientation` starts at 0, a first reading in bucket 0 triggers no
        // callback.
        if (newOrientation != currentOrientation) {
            onOrientationBucketChanged(currentOrientation, newOrientation)
            currentOrientation = newOrientation
        }
    }

    abstract fun onOrientationBucketChanged(oldOrientation: Int, newOrientation: Int)
}
