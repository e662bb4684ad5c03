package com.cyvazo.sdk.smartlook.analytics.data

/**
 * The pointers of one touch gesture step, in screen coordinates.
 */
internal data class MultitouchEvent(val pointers: List<TouchPointer>)

/**
 * x and y are compared with a view's window bounds when a tap is matched to a view.
 */
internal data class TouchPointer(val x: Int, val y: Int, val id: Int)
