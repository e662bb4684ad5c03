package com.cyvazo.sdk.smartlook.network.model

import android.os.Build
import com.cyvazo.sdk.smartlook.util.Prefs
import org.json.JSONObject

/**
 * The device and SDK facts sent with the check.
 */
internal class UserMetadata {

    /**
     * getDeviceId creates and stores the id on first use; a null SDK version leaves its key out.
     */
    fun toJson() = JSONObject().apply {
        put("deviceId", Prefs.getDeviceId())
        put("sdkVersion", Prefs.getSdkVersion())
        put("deviceModel", Build.MODEL)
        put("osVersion", Build.VERSION.RELEASE)
    }
}
