/*
 * Rebuilds objects from JSON, where implementers supply only the JSONObject form.
 */
package com.cyvazo.sdk.smartlook.json

import org.json.JSONException
import org.json.JSONObject

interface JsonConverter<T> {
    fun fromJson(json: String?): T? {
        return if (json == null) {
            null
        } else {
            // Null input yields null, while malformed text throws JSONException here.
            fromJson(JSONObject(json))
        }
    }

    @Throws(JSONException::class)
    fun fromJson(json: JSONObject): T
}
