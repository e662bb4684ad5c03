/*
 * Stores SDK settings, identity, user and session properties, and the last server check and init
 * responses in a private preferences file. Values are written as strings or booleans and read back
 * on demand. Every access looks the preferences up again through the prefs getter. Check and init
 * responses are kept as JSON text and parsed on each read. The visitor id, consent and network
 * options therefore all come from whichever check response was stored last.
 */
package com.cyvazo.sdk.smartlook.util

import android.content.Context
import android.content.SharedPreferences
import com.cyvazo.sdk.smartlook.di.ServiceLocator
import com.cyvazo.sdk.smartlook.network.model.CheckResponse
import com.cyvazo.sdk.smartlook.network.model.InitResponse
import java.util.UUID

/**
 * What the SDK keeps between launches, in the app's shared preferences.
 */
internal object Prefs {

    /**
     * Looked up on each access rather than held, always under the same name in private mode.
     */
    private val prefs: SharedPreferences
        get() = DeviceInfo.application.getSharedPreferences("smartlook", Context.MODE_PRIVATE)

    /**
     * Writes go out asynchronously through apply, and a null value removes the key.
     */
    private fun put(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    private fun put(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    /**
     * A missing key reads as null.
     */
    private fun get(key: String): String? = prefs.getString(key, null)

    fun setSdkVersion(version: String) = put("sdk_version", version)

    fun getSdkVersion() = get("sdk_version")

    fun setAnalyticsEnabled(enabled: Boolean) = put("analytics_enabled", enabled)

    /**
     * Analytics stays off until something enables it.
     */
    @JvmStatic
    fun isAnalyticsEnabled() = prefs.getBoolean("analytics_enabled", false)

    fun setCaptureEnabled(enabled: Boolean) = put("capture_enabled", enabled)

    fun setRecordingEnabled(enabled: Boolean) = put("recording_enabled", enabled)

    /**
     * Recording, unlike analytics, counts as on while it has never been set.
     */
    fun isRecordingEnabled() = prefs.getBoolean("recording_enabled", true)

    fun setApiKey(apiKey: String) = put("api_key", apiKey)

    fun getApiKey() = get("api_key")

    /**
     * An empty stored key counts as no project, the same as a missing one.
     */
    fun hasProject() = !getApiKey().isNullOrEmpty()

    /**
     * The session key is the API key itself.
     */
    fun getSessionKey() = getApiKey()

    fun getLastIdentifier() = get("last_identifier")

    fun setLastIdentifier(identifier: String) = put("last_identifier", identifier)

    fun getLastProperties() = get("last_properties")

    fun setLastProperties(properties: String?) = put("last_properties", properties)

    fun setUploadPending(pending: Boolean) = put("upload_pending", pending)

    fun setIdentified(identified: Boolean) = put("identified", identified)

    fun setIdentityConfirmed(confirmed: Boolean) = put("identity_confirmed", confirmed)

    fun setUpdatePending(pending: Boolean) = put("update_pending", pending)

    fun saveSessionProperties(properties: String) = put("session_properties", properties)

    fun loadSessionProperties() = get("session_properties")

    fun saveUserProperties(properties: String) = put("user_properties", properties)

    fun loadUserProperties() = get("user_properties")

    fun clearProperties() {
        // Putting null removes both entries rather than storing empty strings.
        put("session_properties", null)
        put("user_properties", null)
    }

    /**
     * Made on first use and kept, so the device keeps one id across launches.
     */
    fun getDeviceId(): String = get("device_id") ?: UUID.randomUUID().toString().also { put("device_id", it) }

    /**
     * Gives the same persisted device id, so session and device ids match.
     */
    fun getSessionDeviceId() = getDeviceId()

    fun storeCheckResponse(checkResponse: CheckResponse) = put("check_response", checkResponse.toJson().toString())

    /**
     * Parses the stored check on every call; the visitor id, consent and network settings all go
     * through it.
     */
    private fun getCheckResponse() = CheckResponse.fromJson(get("check_response"))

    /**
     * The visitor id the server gave in the last check; the next check sends it back.
     */
    fun getVisitorId() = getCheckResponse()?.vid

    fun getConsent() = getCheckResponse()?.consent

    /**
     * Until a check has stored the server's consent, nothing is consented.
     */
    fun isConsentDisallowed() = getConsent() == null

    /**
     * The network options from the last check, or null when none has been stored.
     */
    fun getNetworkSettings() = getCheckResponse()?.options

    @JvmStatic
    fun storeInitResponse(initResponse: InitResponse) = put("init_response", initResponse.toJson().toString())

    /**
     * Parsed fresh from the stored JSON on each call.
     */
    @JvmStatic
    fun getLastInitResponse() = InitResponse.fromJson(get("init_response"))

    /**
     * Tells only whether an init response was stored, without parsing it.
     */
    fun hasStoredSession() = get("init_response") != null

    /**
     * The cached folder of a session other than the live one, which an earlier launch left for
     * upload.
     */
    fun getPendingSession(): String? =
        FileUtils.cacheDir().list()?.firstOrNull { it != ServiceLocator.sessionHandler.sessionId }
}
