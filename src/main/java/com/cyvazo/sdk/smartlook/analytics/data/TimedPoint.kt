/*
 * Holds a screen coordinate with a millisecond timestamp and renders it as a JSON object under the
 * keys x, y and time.
 */
package com.cyvazo.sdk.smartlook.analytics.data

import com.cyvazo.sdk.smartlook.json.JsonSerializable
import com.cyvazo.sdk.smartlook.util.JsonUtils
import org.json.JSONObject

internal data class TimedPoint(
    var x: Int,
    var y: Int,
    var time: Long
) : JsonSerializable {

    /**
     * Stamps the point with the current wall-clock time.
     */
    constructor(x: Int, y: Int) : this(x, y, System.currentTimeMillis())

    override fun toString() = JsonUtils.jsonToString(toJson()) ?: "undefined"

    override fun toJson() =
        JSONObject().apply {
            put("x", x)
            put("y", y)
            put("time", time)
        }
}
