/*
 * A width and height kept together, compared by value.
 */
package com.cyvazo.sdk.smartlook.analytics.masking

internal data class VideoSize(val width: Int, val height: Int)
