/*
 * Body of an identify call: the key, device id and SDK version.
 */
package com.cyvazo.sdk.smartlook.network.model

import com.cyvazo.sdk.smartlook.json.JsonSerializable
import org.json.JSONObject

internal data class IdentifyRequest(
    val key: String,
    val deviceId: String?,
    val sdkVersion: String?
) : JsonSerializable {

    override fun toJson() = JSONObject().apply {
        put("key", key)
        // JSONObject.put with null removes the key, so null fields are omitted.
        put("deviceId", deviceId)
        put("sdkVersion", sdkVersion)
    }
}
