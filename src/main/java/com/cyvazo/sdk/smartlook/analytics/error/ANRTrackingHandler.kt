package com.cyvazo.sdk.smartlook.analytics.error

internal class ANRTrackingHandler {

    fun start() {
    }
}
