package com.cyvazo.sdk.smartlook.util

import android.os.Bundle
import org.json.JSONArray
import org.json.JSONObject

internal object JsonUtils {

    fun bundleToJson(bundle: Bundle?): JSONObject? {
        if (bundle == null) return null
        return JSONObject().apply {
            // A value wrap cannot convert comes back null, and put with null drops that key.
            @Suppress("DEPRECATION")
            bundle.keySet().forEach { key -> put(key, JSONObject.wrap(bundle.get(key))) }
        }
    }

    fun jsonToString(json: JSONObject): String? = json.toString()

    fun toJsonArray(values: List<String>): JSONArray = JSONArray(values)

    /**
     * Merges the objects in list order; with override false the first object holding a key keeps
     * it, so event properties win over global ones.
     */
    fun mergeJsonObjects(objects: List<JSONObject?>, override: Boolean): JSONObject {
        val merged = JSONObject()
        // Null entries are skipped; e.g. [{a:1}, {a:2, b:3}] gives {a:1, b:3}, or {a:2, b:3} with
        // override.
        objects.forEach { json -> json?.let { putAll(merged, it, override) } }
        return merged
    }

    /**
     * A copy, so later changes to the caller's object do not reach the stored properties.
     */
    fun prepareProperties(properties: JSONObject): JSONObject = JSONObject(properties.toString())

    /**
     * Adds the new properties to the old ones; with override an existing key takes the new value.
     */
    fun mergeProperties(old: JSONObject?, new: JSONObject, override: Boolean): JSONObject? {
        // Copied first, so the caller's old object is left unchanged.
        val merged = old?.let { JSONObject(it.toString()) } ?: JSONObject()
        putAll(merged, new, override)
        return merged
    }

    private fun putAll(target: JSONObject, source: JSONObject, override: Boolean) {
        source.keys().forEach { key ->
            if (override || !target.has(key)) {
                target.put(key, source.get(key))
            }
        }
    }
}

fun JSONArray.toStringList(): List<String> = (0 until length()).map { getString(it) }

/**
 * Throws JSONException if any element is not an object.
 */
fun JSONArray.toJsonObjects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }
