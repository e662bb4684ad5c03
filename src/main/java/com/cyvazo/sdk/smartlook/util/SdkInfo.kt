/*
 * Supplies a fixed SDK version and the platform http.agent user agent.
 */
package com.cyvazo.sdk.smartlook.util

internal object SdkInfo {

    fun sdkVersion(): String = "1.0.0"

    fun userAgent(): String? = System.getProperty("http.agent")
}
