package com.cyvazo.sdk.smartlook.json

import com.cyvazo.sdk.smartlook.util.toStringList
import org.json.JSONObject

/**
 * Utility class that is used to validate keys in json string.
 */
object JsonKeyValidator {
    /**
     * Checks keys in [json] string according to keys mask [consistencyList].
     *
     * @param json Parsed string.
     * @param consistencyList Mask that specifies what keys the parsed [json] string should have.
     */
    fun hasConsistentKeys(json: String?, consistencyList: List<JsonName>): Boolean {
        // A null or empty string has nothing to check, so it counts as consistent.
        if (json.isNullOrEmpty()) return true

        // A string that is not a valid JSON object fails the check instead of throwing.
        val jsonObject = try {
            JSONObject(json)
        } catch (e: Exception) {
            return false
        }

        // Only keys marked as not nullable must be present; nullable keys may be absent.
        val allMustHaveKeysExist = consistencyList
            .filter { !it.nullable }
            .all { jsonObject.has(it.name) }

        // This can happen only when some of must have keys are missing in json string
        if (!allMustHaveKeysExist) return false

        // An empty json object has no names and therefore no undeclared keys
        val names = jsonObject.names() ?: return true

        // Every key present in the json string has to be declared in the mask
        return names.toStringList().all { key -> consistencyList.any { it.name == key } }
    }
}
