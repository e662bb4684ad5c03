/*
 * Describes a rectangle by its top-left corner plus width and height. It converts to and from
 * Android Rect and reads and writes JSON using the short keys x, y, w and h.
 */
package com.cyvazo.sdk.smartlook.analytics.data

import android.graphics.Rect
import com.cyvazo.sdk.smartlook.json.JsonConverter
import com.cyvazo.sdk.smartlook.json.JsonSerializable
import com.cyvazo.sdk.smartlook.util.JsonUtils
import org.json.JSONException
import org.json.JSONObject

internal data class ViewFrame(
    var x: Int,
    var y: Int,
    var width: Int,
    var height: Int
) : JsonSerializable {

    constructor() : this(0, 0, 0, 0)

    constructor(viewFrame: ViewFrame) : this(viewFrame.x, viewFrame.y, viewFrame.width, viewFrame.height)

    /**
     * Size comes from edge differences, e.g. left 10 and right 50 give width 40.
     */
    constructor(rect: Rect) : this(
        rect.left,
        rect.top,
        rect.right - rect.left,
        rect.bottom - rect.top
    )

    override fun toString() = JsonUtils.jsonToString(toJson()) ?: "undefined"

    /**
     * Rebuilds the right and bottom edges from the size, so a frame made from a Rect returns the
     * same edges.
     */
    fun getRectangle() = Rect(x, y, width + x, height + y)

    override fun toJson() =
        JSONObject().apply {
            put("x", x)
            put("y", y)
            put("w", width)
            put("h", height)
        }

    companion object : JsonConverter<ViewFrame> {
        /**
         * getInt throws when any key is missing or cannot be read as an int.
         */
        @Throws(JSONException::class)
        override fun fromJson(json: JSONObject) =
            ViewFrame(
                json.getInt("x"),
                json.getInt("y"),
                json.getInt("w"),
                json.getInt("h")
            )
    }
}
