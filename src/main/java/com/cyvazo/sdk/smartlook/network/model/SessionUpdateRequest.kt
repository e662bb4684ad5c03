/*
 * Body of a session update: visitor id, SDK session id, key and device id.
 */
package com.cyvazo.sdk.smartlook.network.model

import com.cyvazo.sdk.smartlook.json.JsonSerializable
import org.json.JSONObject

internal data class SessionUpdateRequest(
    val vid: String,
    val sdkSid: String,
    val key: String?,
    val deviceId: String?
) : JsonSerializable {

    /**
     * vid and sdkSid are always sent; a null key or device id drops that field.
     */
    override fun toJson() = JSONObject().apply {
        put("vid", vid)
        put("sdkSid", sdkSid)
        put("key", key)
        put("deviceId", deviceId)
    }
}
