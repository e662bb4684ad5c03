/*
 * Base analytics event that subclasses adjust in their init blocks, which run after the base
 * constructor has set a new id, timestamps and internal properties. Fresh events read the current
 * session from ServiceLocator.sessionHandler at creation to stamp relative time and the background
 * flag. Events are written with toJson and rebuilt with fromJson or fromJsonArray under the same
 * keys. The full constructor restores every stored field without touching the session handler.
 */
package com.cyvazo.sdk.smartlook.analytics.event

import com.cyvazo.sdk.smartlook.di.ServiceLocator
import com.cyvazo.sdk.smartlook.json.JsonConverter
import com.cyvazo.sdk.smartlook.json.JsonSerializable
import com.cyvazo.sdk.smartlook.util.IdGenerator
import com.cyvazo.sdk.smartlook.util.JsonUtils
import com.cyvazo.sdk.smartlook.util.toJsonObjects
import com.cyvazo.sdk.smartlook.util.toStringList
import org.json.JSONArray
import org.json.JSONObject

/**
 * The no-arg constructor leaves elements uninitialized; both public constructors assign it, so
 * every built instance has a list before subclass code runs.
 */
internal open class Event private constructor() : JsonSerializable {

    companion object : JsonConverter<Event> {

        const val MOBILE_SOURCE_TYPE = "mobile"

        /**
         * Marker for an unmeasured duration; the short constructor keeps it unless a subclass
         * assigns a real value.
         */
        const val UNSET_DURATION = -1L

        /**
         * Keys mirror toJson, with "pageUrl" for screenName, "props" for properties and
         * "internalProps" for internalProperties. Required keys throw JSONException when absent;
         * optString turns a missing pageUrl or value into an empty string, not null, and missing
         * props (null ones are left out on write) give null.
         */
        override fun fromJson(json: JSONObject): Event {
            return Event(
                name = json.getString("name"),
                id = json.getString("id"),
                screenName = json.optString("pageUrl"),
                elements = json.getJSONArray("elements").toStringList(),
                value = json.optString("value"),
                time = json.getLong("time"),
                createdAt = json.getLong("createdAt"),
                duration = json.getLong("duration"),
                properties = json.optJSONObject("props"),
                internalProperties = json.getJSONObject("internalProps"),
                type = json.getString("type"),
                sourceType = json.getString("sourceType")
            )
        }

        /**
         * Converts each array entry in order; one malformed entry throws a JSONException and no
         * list is returned.
         */
        fun fromJsonArray(json: JSONArray): List<Event> {
            return json.toJsonObjects().map { fromJson(it) }
        }

    }

    var name: String = ""
    var id: String = ""
    var screenName: String? = null
    lateinit var elements: MutableList<String>
    var value: String? = null
    var time: Long = 0L
    var createdAt: Long = 0L
    var duration = UNSET_DURATION
    var properties: JSONObject? = null
    var internalProperties: JSONObject? = null
    var type = "custom"
    var sourceType = MOBILE_SOURCE_TYPE

    /**
     * Only the type string is compared, so a plain Event built with the short constructor and no
     * subclass also counts as custom.
     */
    fun isCustomEvent() = type == "custom"

    /**
     * Path for fresh events: new id, empty element list, caller's properties, then timestamps and
     * background flag from the current session.
     */
    constructor(name: String, properties: JSONObject?) : this() {
        this.name = name
        id = IdGenerator.generate()
        elements = mutableListOf()
        this.properties = properties
        setupTimestamps()
        createInternalProperties()
    }

    /**
     * Restores a stored event as read, with no new id, timestamps or session lookup; elements is
     * copied into a new mutable list.
     */
    constructor(
        name: String,
        id: String,
        screenName: String,
        elements: List<String>,
        value: String? = null,
        time: Long,
        createdAt: Long,
        duration: Long,
        properties: JSONObject?,
        internalProperties: JSONObject?,
        type: String,
        sourceType: String
    ) : this() {
        this.name = name
        this.id = id
        this.screenName = screenName
        this.elements = elements.toMutableList()
        this.value = value
        this.time = time
        this.createdAt = createdAt
        this.duration = duration
        this.properties = properties
        this.internalProperties = internalProperties
        this.type = type
        this.sourceType = sourceType
    }

    // Event time is relative to the session start, unless no session start is known
    private fun setupTimestamps() {
        createdAt = System.currentTimeMillis()
        val sessionStartTime = ServiceLocator.sessionHandler.getSessionStartTime()
        // Example: session start 1000 and now 4500 gives time 3500; start 0 leaves time 0, while
        // createdAt is always absolute wall-clock time.
        time = if (sessionStartTime != 0L) System.currentTimeMillis() - sessionStartTime else sessionStartTime
    }

    private fun createInternalProperties() {
        internalProperties = JSONObject().apply {
            // Snapshots the looked-up session's background state once; later changes to that
            // session do not update the event.
            val memorySession = ServiceLocator.sessionHandler.getSessionByKey("")
            put("isBackground", memorySession.isBackground)
        }
    }

    /**
     * JSONObject.put with a null value drops the key, so a null screenName, value or properties is
     * absent from the output.
     */
    override fun toJson(): JSONObject {
        return JSONObject().apply {
            put("name", name)
            put("id", id)
            put("pageUrl", screenName)
            put("elements", JsonUtils.toJsonArray(elements))
            put("value", value)
            put("time", time)
            put("createdAt", createdAt)
            put("duration", duration)
            put("props", properties)
            put("internalProps", internalProperties)
            put("type", type)
            put("sourceType", sourceType)
        }
    }

    /**
     * Debug text only; it leaves out id, screenName, elements, value and sourceType.
     */
    override fun toString(): String {
        return "Event{" +
                "createdAt=" + createdAt +
                ", time=" + time +
                ", name='" + name + '\'' +
                ", properties=" + properties +
                ", internalProps=" + internalProperties +
                ", type='" + type + '\'' +
                ", duration=" + duration +
                '}'
    }

}
