/*
 * Reports whether the active network is a connected Wi-Fi one.
 */
package com.cyvazo.sdk.smartlook.util

import android.content.Context
import android.net.ConnectivityManager

internal object NetworkUtils {

    @Suppress("DEPRECATION")
    fun isWifiConnected(): Boolean {
        val connectivityManager = DeviceInfo.application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or a connected non-Wi-Fi one, gives false.
        return connectivityManager.activeNetworkInfo?.let { it.isConnected && it.type == ConnectivityManager.TYPE_WIFI } ?: false
    }
}
