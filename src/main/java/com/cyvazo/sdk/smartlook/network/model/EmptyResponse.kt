package com.cyvazo.sdk.smartlook.network.model

import com.cyvazo.sdk.smartlook.json.JsonConverter
import org.json.JSONObject

/**
 * An answer that carries only its ok flag.
 */
internal class EmptyResponse : StatusHolder() {

    companion object : JsonConverter<EmptyResponse> {
        /**
         * A missing or non-boolean ok reads as false.
         */
        override fun fromJson(json: JSONObject) = EmptyResponse().apply { ok = json.optBoolean("ok", false) }
    }
}
