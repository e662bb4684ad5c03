package com.cyvazo.sdk.smartlook.json

import org.json.JSONObject

internal interface JsonConverter<T> {
    /**
     * Throws JSONException if the string is not a valid JSON object.
     */
    fun fromJson(json: String): T = fromJson(JSONObject(json))
    fun fromJson(json: JSONObject): T
}
