package com.cyvazo.sdk.smartlook.analytics.data

/**
 * A screen event kept by the session it belongs to.
 */
class ScreenEvent
