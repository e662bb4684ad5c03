package com.cyvazo.sdk.smartlook.json

import org.json.JSONArray

/**
 * Request bodies as JSON text: one model as an object, a list of models as an array.
 */
internal class JsonConversionHandler {

    /**
     * Anything else must be a collection of JsonSerializable, or a cast throws; an empty
     * collection gives "[]".
     */
    fun toJson(value: Any): String = when (value) {
        is JsonSerializable -> value.toJson().toString()
        else -> JSONArray((value as Collection<*>).map { (it as JsonSerializable).toJson() }).toString()
    }
}
