/*
 * Carries the server's init answer both ways: fromJson reads it and toJson writes the same four
 * keys back, so a written answer reads back with the same values.
 */
package com.cyvazo.sdk.smartlook.network.model

import com.cyvazo.sdk.smartlook.json.JsonConverter
import com.cyvazo.sdk.smartlook.json.JsonSerializable
import org.json.JSONObject

/**
 * The server's answer to init: the recording id, the session id and where the recording plays.
 */
internal class InitResponse(
    val rid: String?,
    val sid: String?,
    var playUrl: String?
) : StatusHolder(), JsonSerializable {

    override fun toJson(): JSONObject = JSONObject().apply {
        put("ok", ok)
        put("rid", rid)
        put("sid", sid)
        // playUrl is mutable, so toJson writes whatever value was set last.
        put("playUrl", playUrl)
    }

    companion object : JsonConverter<InitResponse> {
        /**
         * optString gives an empty string for a missing key, turned to null here; ok defaults to
         * false.
         */
        override fun fromJson(json: JSONObject) = InitResponse(
            json.optString("rid").ifEmpty { null },
            json.optString("sid").ifEmpty { null },
            json.optString("playUrl").ifEmpty { null }
        ).apply { ok = json.optBoolean("ok", false) }
    }
}
