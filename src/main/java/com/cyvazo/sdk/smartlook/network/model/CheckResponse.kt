/*
 * Maps the server's check reply between JSONObject and typed settings for recording, analytics,
 * SDK options and consent. CheckResponseDeserializer reads the outer object, hands each nested
 * object to the matching nested converter, then sets ok, which comes from StatusHolder rather than
 * the constructor. Each toJson writes the same key names its fromJson reads, so the output parses
 * back through fromJson.
 */
package com.cyvazo.sdk.smartlook.network.model

import com.cyvazo.sdk.smartlook.json.JsonConverter
import com.cyvazo.sdk.smartlook.json.JsonName
import com.cyvazo.sdk.smartlook.json.JsonSerializable
import org.json.JSONObject

internal data class CheckResponse(
    val vid: String?,
    val recording: RecordingSettings?,
    val analytics: AnalyticsSettings?,
    val options: SDKOptions,
    val consent: Consent
) : StatusHolder(), JsonSerializable {

    /**
     * True only when recording settings were present and their ok flag is true; a missing
     * recording object counts as not allowed.
     */
    val isRecordingAllowed: Boolean
        get() = recording?.ok == true

    val isAnalyticsAllowed: Boolean
        get() = analytics?.ok == true

    /**
     * Null vid, recording or analytics go to put, which in org.json removes the key rather than
     * writing JSON null, so fromJson reads them back as null.
     */
    override fun toJson(): JSONObject = JSONObject().also { json ->
        json.put("ok", ok)
        json.put("vid", vid)
        json.put("recording", recording?.toJson())
        json.put("analytics", analytics?.toJson())
        json.put("options", options.toJson())
        json.put("consent", consent.toJson())
    }

    internal data class RecordingSettings(
        val ok: Boolean,
        val writerHost: String,
        val sensitive: Boolean?
    ) : JsonSerializable {

        override fun toJson(): JSONObject = JSONObject().also { json ->
            json.put("ok", ok)
            json.put("writerHost", writerHost)
            // A null sensitive flag is written as false, so parsing this output yields false
            // rather than null.
            json.put("sensitive", sensitive ?: false)
        }

        /**
         * In each CONSISTENCY_LIST in this file, keys flagged true are read with opt* and may be
         * absent, while keys flagged false are read with get* and must exist.
         */
        internal companion object RecordingSettingsDeserializer : JsonConverter<RecordingSettings> {

            // Consistency check JsonName annotated values
            val CONSISTENCY_LIST = listOf(
                JsonName("ok", false),
                JsonName("writerHost", false),
                JsonName("sensitive", true)
            )

            /**
             * Missing ok or writerHost makes getBoolean or getString throw JSONException.
             * optBoolean gives false when sensitive is missing, so a parsed instance never holds
             * null there.
             */
            override fun fromJson(json: JSONObject): RecordingSettings {
                CONSISTENCY_LIST // consistency check
                return RecordingSettings(
                    json.getBoolean("ok"),
                    json.getString("writerHost"),
                    json.optBoolean("sensitive")
                )
            }
        }
    }

    internal data class AnalyticsSettings(
        val ok: Boolean,
        val writerHost: String
    ) : JsonSerializable {

        override fun toJson(): JSONObject = JSONObject().also { json ->
            json.put("ok", ok)
            json.put("writerHost", writerHost)
        }

        internal companion object AnalyticsSettingsDeserializer : JsonConverter<AnalyticsSettings> {

            // Consistency check JsonName annotated values
            val CONSISTENCY_LIST = listOf(
                JsonName("ok", false),
                JsonName("writerHost", false)
            )

            /**
             * Both keys are required, and a JSONException from either one propagates out of
             * CheckResponse parsing as well.
             */
            override fun fromJson(json: JSONObject): AnalyticsSettings {
                CONSISTENCY_LIST // consistency check
                return AnalyticsSettings(
                    json.getBoolean("ok"),
                    json.getString("writerHost")
                )
            }
        }
    }


    internal data class SDKOptions(
        val storeGroup: String,
        val mobileFramerate: Int,
        val mobileBitrate: Int,
        val mobileTargetHeight: Int,
        val maxRecordDuration: Int,
        val mobileData: Boolean
    ) : JsonSerializable {

        override fun toJson(): JSONObject = JSONObject().also { json ->
            json.put("storeGroup", storeGroup)
            json.put("mobileFramerate", mobileFramerate)
            json.put("mobileBitrate", mobileBitrate)
            json.put("mobileTargetHeight", mobileTargetHeight)
            json.put("maxRecordDuration", maxRecordDuration)
            json.put("mobileData", mobileData)
        }

        internal companion object SDKOptionsDeserializer : JsonConverter<SDKOptions> {

            // Consistency check JsonName annotated values
            val CONSISTENCY_LIST = listOf(
                JsonName("storeGroup", false),
                JsonName("mobileFramerate", false),
                JsonName("mobileBitrate", false),
                JsonName("mobileTargetHeight", false),
                JsonName("maxRecordDuration", false),
                JsonName("mobileData", false)
            )

            /**
             * Every option is required, so any absent or non-convertible key throws JSONException;
             * getInt also accepts numeric strings such as "30".
             */
            override fun fromJson(json: JSONObject): SDKOptions {
                CONSISTENCY_LIST // consistency check
                return SDKOptions(
                    json.getString("storeGroup"),
                    json.getInt("mobileFramerate"),
                    json.getInt("mobileBitrate"),
                    json.getInt("mobileTargetHeight"),
                    json.getInt("maxRecordDuration"),
                    json.getBoolean("mobileData")
                )
            }
        }
    }

    internal data class Consent(
        val ip: Boolean = false,
        val api: Boolean = false,
        val forms: Boolean = false
    ) : JsonSerializable {
        override fun toJson(): JSONObject = JSONObject().also { json ->
            json.put("ip", ip)
            json.put("api", api)
            json.put("forms", forms)
        }

        internal companion object ConsentDeserializer : JsonConverter<Consent> {

            // Consistency check JsonName annotated values
            val CONSISTENCY_LIST = listOf(
                JsonName("ip", true),
                JsonName("api", true),
                JsonName("forms", true)
            )

            /**
             * Each flag falls back to false, matching the constructor defaults, so an empty object
             * {} yields Consent(false, false, false).
             */
            override fun fromJson(json: JSONObject): Consent = Consent(
                json.optBoolean("ip", false),
                json.optBoolean("api", false),
                json.optBoolean("forms", false)
            )
        }
    }

    internal companion object CheckResponseDeserializer : JsonConverter<CheckResponse> {
        override fun fromJson(json: JSONObject): CheckResponse {
            // optJSONObject returns null for a missing or non-object value, leaving recording or
            // analytics null, whereas options and consent use getJSONObject and throw if absent.
            val recordingJson: JSONObject? = json.optJSONObject("recording")
            val analyticsJson: JSONObject? = json.optJSONObject("analytics")
            val optionsJson: JSONObject = json.getJSONObject("options")
            val consentJson: JSONObject = json.getJSONObject("consent")

            return CheckResponse(
                json.optString("vid", null),
                recordingJson?.let { RecordingSettings.fromJson(it) },
                analyticsJson?.let { AnalyticsSettings.fromJson(it) },
                SDKOptions.fromJson(optionsJson),
                Consent.fromJson(consentJson)
            ).apply { this.ok = json.optBoolean("ok", false) }
        }
    }
}
