/*
 * Holds the fields of a check request and turns them into one JSON object through toJson, with the
 * user metadata nested under the props key.
 */
package com.cyvazo.sdk.smartlook.network.model

import com.cyvazo.sdk.smartlook.json.JsonSerializable
import com.cyvazo.sdk.smartlook.util.SdkInfo
import org.json.JSONObject

internal data class CheckRequest(
    val apiKey: String,
    val vid: String?,
    val uid: String?,
    val userProps: String?
) : JsonSerializable {

    var userMetadata = UserMetadata()
    var userAgent: String? = SdkInfo.userAgent()
    val source = "mobile"

    /**
     * A null vid, uid, userProps or userAgent is passed straight to put, which in org.json removes
     * that key, so it is left out rather than written as null.
     */
    override fun toJson() = JSONObject().apply {
        put("key", apiKey)
        put("vid", vid)
        put("uid", uid)
        put("user_props", userProps)
        put("props", userMetadata.toJson())
        put("userAgent", userAgent)
        put("source", source)

    }

}
