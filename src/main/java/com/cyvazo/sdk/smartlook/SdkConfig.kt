/*
 * Holds fixed timing values in milliseconds (5, 60, 5 and 15 seconds) and a list of three platform
 * names.
 */
package com.cyvazo.sdk.smartlook

import java.util.concurrent.TimeUnit

object SdkConfig {

    val minDelayMillis: Long = TimeUnit.SECONDS.toMillis(5)
    val maxIdleMillis: Long = TimeUnit.SECONDS.toMillis(60)
    val retryDelayMillis: Long = TimeUnit.SECONDS.toMillis(5)
    val uploadIntervalMillis: Long = TimeUnit.SECONDS.toMillis(15)

    val platforms = listOf("nativeapp", "react", "reactLite")
}
