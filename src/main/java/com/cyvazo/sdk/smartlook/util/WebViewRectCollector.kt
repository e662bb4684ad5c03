/*
 * Gives an empty rectangle list for any WebView.
 */
package com.cyvazo.sdk.smartlook.util

import android.graphics.Rect
import android.webkit.WebView

internal object WebViewRectCollector {

    fun collectRects(webView: WebView): List<Rect> = emptyList()
}
