/*
 * Body of an init call: visitor id, key and writer host.
 */
package com.cyvazo.sdk.smartlook.network.model

import com.cyvazo.sdk.smartlook.json.JsonSerializable
import org.json.JSONObject

internal data class InitRequest(
    val visitorId: String?,
    val key: String,
    val writerHost: String?
) : JsonSerializable {

    override fun toJson() = JSONObject().apply {
        // The visitor id goes out as "vid"; a null field is left out entirely.
        put("vid", visitorId)
        put("key", key)
        put("writerHost", writerHost)
    }
}
