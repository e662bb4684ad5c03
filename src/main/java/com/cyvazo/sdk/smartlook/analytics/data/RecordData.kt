/*
 * Turns a recording's order, start and duration into an index with formatted start and close
 * times, and writes them out as a JSON object; fromRecordJSON builds one from start and duration
 * longs in a JSON object.
 */
package com.cyvazo.sdk.smartlook.analytics.data

import com.cyvazo.sdk.smartlook.json.JsonSerializable
import com.cyvazo.sdk.smartlook.util.TimeUtil
import org.json.JSONObject

internal data class RecordData(
    val index: Int,
    val timeStart: String,
    val timeClose: String
) : JsonSerializable {

    /**
     * recordingOrder must parse as a decimal Int or toInt throws NumberFormatException. The
     * recording closes its duration after its start.
     */
    constructor(recordingOrder: String, recordingStart: Long, recordingDuration: Long) : this(
        recordingOrder.toInt(),
        TimeUtil.toTimeString(recordingStart),
        TimeUtil.toTimeString(recordingStart + recordingDuration)
    )

    /**
     * The keys written here differ from the ones fromRecordJSON reads, so this output cannot be
     * passed back to it.
     */
    override fun toJson(): JSONObject {
        return JSONObject().apply {
            put("index", index)
            put("timeStart", timeStart)
            put("timeClose", timeClose)
        }
    }

    companion object {
        /**
         * getLong throws JSONException when either key is missing or its value cannot be read as a
         * long.
         */
        fun fromRecordJSON(recordingOrder: String, json: JSONObject): RecordData {
            return RecordData(
                recordingOrder,
                json.getLong("session_start"),
                json.getLong("session_duration")
            )
        }
    }
}
