/*
 * Contract for types that render themselves as a JSONObject.
 */
package com.cyvazo.sdk.smartlook.json

import org.json.JSONObject

internal interface JsonSerializable {
    fun toJson(): JSONObject
}
