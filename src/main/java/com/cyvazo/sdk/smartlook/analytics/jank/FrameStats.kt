/*
 * Holds one summary of frame timing (frame counts, janky share, and per-stage average durations in
 * milliseconds) and renders it as seven text lines. The counts are fixed at construction, while
 * the averages are `var` and can be changed afterwards.
 */
package com.cyvazo.sdk.smartlook.analytics.jank

data class FrameStats(
    val renderedFrames: Int,
    val jankyFrames: Int,
    val jankyFramePercentage: Float,
    var avgRenderDuration: Float,
    var avgLayoutMeasureDuration: Float,
    var avgDrawDuration: Float,
    var avgGpuCommandsDuration: Float,
    var avgAnimationDuration: Float,
) {
    @Suppress("DefaultLocale")
    override fun toString(): String {
        // `%.2f` rounds to two decimals, so 12.345 becomes "12.35". The call without a locale uses
        // the default locale, so the separator may be a comma.
        val jankyPct  = String.format("%.2f", jankyFramePercentage)
        val avgRender = String.format("%.2f", avgRenderDuration)
        val avgLayout = String.format("%.2f", avgLayoutMeasureDuration)
        val avgDraw   = String.format("%.2f", avgDrawDuration)
        val avgGpu    = String.format("%.2f", avgGpuCommandsDuration)
        val avgAnim   = String.format("%.2f", avgAnimationDuration)

        // Each `appendLine` ends with a line separator, so the result ends with a trailing
        // newline.
        return buildString {
            appendLine("frames rendered: $renderedFrames")
            appendLine("janky frames: $jankyFrames ($jankyPct% of all frames)")
            appendLine("average render duration: $avgRender ms")
            appendLine("average layout measure duration: $avgLayout ms")
            appendLine("average draw duration: $avgDraw ms")
            appendLine("average GPU commands duration: $avgGpu ms")
            appendLine("average animation duration: $avgAnim ms")
        }
    }
}
