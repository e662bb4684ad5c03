package com.cyvazo.sdk.smartlook.analytics.data

/**
 * Something kept by the session it was recorded in.
 */
interface SessionListener
