/*
 * Holds the setup state and public entry points of a recording and analytics SDK, and hands the
 * work to handlers fetched lazily from ServiceLocator. Setup goes through startSetup, which stores
 * preferences, starts crash and ANR tracking, binds an activity and stores the API key before
 * marking the instance started. Most setup variants then call start. The started flag gates the
 * event, timed-event and global-property calls through isSetupComplete, which logs a line when
 * setup has not run. Masking and screen calls go straight to the session handler. The identify
 * calls compare the new identity with the last one kept in Prefs to decide whether a pending
 * upload is cleared.
 */
package com.cyvazo.sdk.smartlook

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.cyvazo.sdk.smartlook.analytics.SessionManager
import com.cyvazo.sdk.smartlook.analytics.error.ANRTrackingHandler
import com.cyvazo.sdk.smartlook.analytics.error.CrashTrackingHandler
import com.cyvazo.sdk.smartlook.analytics.events.AnalyticsManager
import com.cyvazo.sdk.smartlook.analytics.video.config.VideoConfig
import com.cyvazo.sdk.smartlook.analytics.video.handlers.ScreenLifecycleHandler
import com.cyvazo.sdk.smartlook.analytics.orientation.VideoCaptureHandler
import com.cyvazo.sdk.smartlook.analytics.masking.SensitiveViewMasker
import com.cyvazo.sdk.smartlook.api.ServerConfig
import com.cyvazo.sdk.smartlook.di.Recorder
import com.cyvazo.sdk.smartlook.di.ServiceLocator
import com.cyvazo.sdk.smartlook.util.FileUtils
import com.cyvazo.sdk.smartlook.util.JsonUtils
import com.cyvazo.sdk.smartlook.util.Logger
import com.cyvazo.sdk.smartlook.util.Prefs
import com.cyvazo.sdk.smartlook.util.SdkInfo

import org.json.JSONObject

abstract class SmartlookBase {

    /**
     * Set by a successful startSetup and never cleared in this class; it blocks repeated setup and
     * gates the tracking calls.
     */
    var started = false
    /**
     * Written only through setInitializedValue and read only by isInitialized; no other logic here
     * depends on it.
     */
    var initialized = false

    /**
     * Each handler is resolved from ServiceLocator on first use, so the locator must be able to
     * supply it by the time a method touches it.
     */
    private val crashTrackingHandler: CrashTrackingHandler by lazy { ServiceLocator.crashTrackingHandler }
    private val anrTrackingHandler: ANRTrackingHandler by lazy { ServiceLocator.anrTrackingHandler }
    private val screenLifecycleHandler: ScreenLifecycleHandler by lazy { ServiceLocator.screenLifecycleHandler }
    private val tracker: AnalyticsManager by lazy { ServiceLocator.tracker }
    private val sessionHandler: SessionManager by lazy { ServiceLocator.sessionHandler }
    private val videoCaptureHandler: VideoCaptureHandler by lazy { ServiceLocator.videoCaptureHandler }

    open fun setup(smartlookAPIKey: String, captureEnabled: Boolean, frameRate: Int?) {
        startSetup(smartlookAPIKey, null, captureEnabled, frameRate)
        start()
    }

    /**
     * Tries to bind the current activity; if reading it throws, setup goes ahead without one, and
     * start runs in either case.
     */
    open fun setupWithCurrentActivity(smartlookAPIKey: String, captureEnabled: Boolean, frameRate: Int?) {
        try {
            val activity = screenLifecycleHandler.currentActivity

            startSetup(smartlookAPIKey, activity, captureEnabled, frameRate)
        } catch (e: Exception) {
            startSetup(smartlookAPIKey, null, captureEnabled, frameRate)
        }
        start()
    }

    /**
     * Same as setupWithCurrentActivity except that start is left to the caller.
     */
    open fun setupSafely(smartlookAPIKey: String, captureEnabled: Boolean, frameRate: Int?) {
        try {
            val activity = screenLifecycleHandler.currentActivity

            startSetup(smartlookAPIKey, activity, captureEnabled, frameRate)
        } catch (e: Exception) {
            startSetup(smartlookAPIKey, null, captureEnabled, frameRate)
        }
    }

    /**
     * Returns at once if already started or if the key is empty, so repeated setup calls keep the
     * first key and settings. Every step runs before started is set, so a throw in any step leaves
     * the instance unstarted.
     */
    open fun startSetup(smartlookAPIKey: String, activity: Activity?, captureEnabled: Boolean, frameRate: Int?) {
        if (started || !isValidApiKey(smartlookAPIKey)) {
            return
        }

        FileUtils.clearCache()

        Prefs.setSdkVersion(SdkInfo.sdkVersion())

        // The second argument is the constant result of isEngineWrapper; it is stored as the
        // capture flag, and captureEnabled is stored as the analytics flag.
        configureCapture(captureEnabled, isEngineWrapper())

        VideoConfig.setFrameRate(frameRate)

        crashTrackingHandler.start()

        anrTrackingHandler.start()

        // An explicit activity takes precedence. Otherwise the handler's current activity is
        // tried, and a throw while reading it counts as no activity.
        val contextActivity = activity ?: try {
            screenLifecycleHandler.currentActivity
        } catch (e: Exception) {
            null
        }
        // With no activity, the handler drops any activity it already held instead of keeping it.
        if (contextActivity == null) {
            screenLifecycleHandler.clearActivity()
        } else {
            screenLifecycleHandler.setActivity(contextActivity)
        }

        // The key is stored last, just before started becomes true.
        configureApiKey(smartlookAPIKey)

        started = true
    }

    open fun setupWithActivity(smartlookAPIKey: String, captureEnabled: Boolean, activity: Activity, frameRate: Int?) {
        startSetup(smartlookAPIKey, activity, captureEnabled, frameRate)

        start()
    }

    /**
     * Like setupWithActivity, but start is not called, so recording begins only when the caller
     * calls start.
     */
    fun setupWithActivityNoStart(smartlookAPIKey: String, captureEnabled: Boolean, activity: Activity, frameRate: Int?) {
        startSetup(smartlookAPIKey, activity, captureEnabled, frameRate)
    }

    /**
     * Writes both flags to Prefs exactly as given and does not check setup.
     */
    fun configureCapture(analyticsEnabled: Boolean, captureEnabled: Boolean) {
        Prefs.setAnalyticsEnabled(analyticsEnabled)
        Prefs.setCaptureEnabled(captureEnabled)
    }

    /**
     * Before setup this only logs through isSetupComplete and nothing starts.
     */
    fun start() {
        if (isSetupComplete()) {
            Smartlook.start()
        }
    }

    fun pause() {
        Smartlook.pause()
    }

    fun isRecording(): Boolean {
        // True only when setup ran, the handler's recording-active flag is set and the session
        // handler allows recording. The && stops at started, so before setup the handlers are not
        // resolved.
        return started && screenLifecycleHandler.isRecordingActive().get() && sessionHandler.isRecordingEnabled()
    }

    fun setRecordingMode(mode: Int) {
        screenLifecycleHandler.setRecordingMode(mode)
    }

    fun reset() {
        screenLifecycleHandler.reset()
    }

    fun isRecordingEnabled(): Boolean {
        return screenLifecycleHandler.isRecordingEnabled().get()
    }

    /**
     * Secure views go to the session handler's whitelist and ignored views go to its blacklist.
     * None of these view calls checks setup.
     */
    fun addSecureView(view: View) {
        sessionHandler.addWhitelistedView(view)
    }

    fun addSecureViews(views: List<View>) {
        views.forEach(this::addSecureView)
    }

    fun removeSecureView(view: View) {
        sessionHandler.removeWhitelistedView(view)
    }

    fun removeSecureViews(views: List<View>) {
        views.forEach(this::removeSecureView)
    }

    fun addIgnoredView(view: View) {
        sessionHandler.addBlacklistedView(view)
    }

    fun addIgnoredViews(views: List<View>) {
        views.forEach(this::addIgnoredView)
    }

    fun removeIgnoredView(view: View) {
        sessionHandler.removeBlacklistedView(view)
    }

    fun removeIgnoredViews(views: List<View>) {
        views.forEach(this::removeIgnoredView)
    }

    /**
     * Secure classes are added to the blacklist, while secure views go to the whitelist.
     */
    fun addSecureClass(clazz: Class<*>) {
        sessionHandler.addBlacklistedClass(clazz)
    }

    fun addSecureClasses(classes: List<Class<*>>) {
        classes.forEach(this::addSecureClass)
    }

    fun removeSecureClass(clazz: Class<*>) {
        sessionHandler.removeBlacklistedClass(clazz)
    }

    fun removeSecureClasses(classes: List<Class<*>>) {
        classes.forEach(this::removeSecureClass)
    }

    fun setInputOverlayColor(color: Int) {
        // Sets the color on the SensitiveViewMasker object, so it applies to all later masking and
        // not only to this instance.
        SensitiveViewMasker.maskColor = color
    }

    /**
     * An empty identifier is dropped here, but the Bundle, JSON and JSONObject variants pass it
     * on.
     */
    fun identify(identifier: String) {
        if (identifier.isNotEmpty()) {
            identifyWithProperties(identifier, null)
        }
    }

    fun identifyWithBundle(identifier: String, properties: Bundle?) {
        // Checks neither setup nor emptiness; identifyWithProperties decides what happens in those
        // cases.
        identifyWithProperties(identifier, JsonUtils.bundleToJson(properties))
    }

    fun identifyWithJson(identifier: String, properties: String?) {
        // Invalid JSON, or any exception from the call, is swallowed. A bad string therefore
        // leaves the stored identity unchanged.
        if (isSetupComplete()) {
            try {
                identifyWithProperties(identifier, properties?.let { JSONObject(it) })
            } catch (exception: Exception) {
                // pass
            }
        }
    }

    /**
     * The identity is written to Prefs even before setup, so a later call compares against it.
     */
    fun identifyWithProperties(identifier: String, properties: JSONObject?) {
        val userDataChanged = hasUserDataChanged(identifier, properties, Prefs.getLastIdentifier(), Prefs.getLastProperties())
        Prefs.setLastIdentifier(identifier)
        // No properties are stored as none, so the next identify without them is no change.
        Prefs.setLastProperties(properties?.toString())
        // With a non-empty identifier, completed setup and API consent, a change clears the
        // pending upload. The recording is reset on every such call, even when nothing changed.
        if (identifier.isNotEmpty() && isSetupComplete() && Prefs.getConsent()?.api == true) {
            if (userDataChanged) {
                Prefs.setUploadPending(false)
            }
            ServiceLocator.obtainRecorderApiHandler().resetRecording()
            return
        }
        // In every other case the pending upload is cleared on a change, or when no session is
        // stored yet.
        if (userDataChanged || !Prefs.hasStoredSession()) {
            Prefs.setUploadPending(false)
        }
    }

    /**
     * For example, if the last identifier is a with properties {x:1}, identify a with null
     * properties hits the fourth case and returns true. Calling it a second time returns false,
     * because the last properties are now stored as null.
     */
    private fun hasUserDataChanged(identifier: String?, properties: JSONObject?, lastIdentifier: String?, lastProperties: String?): Boolean = when {
        lastIdentifier == null -> true
        lastIdentifier != identifier -> true
        // Properties are compared as serialized strings, so the same keys written in another order
        // can count as a change.
        properties != null && (lastProperties == null || lastProperties != properties.toString()) -> true
        properties == null && lastProperties != null -> true
        else -> false
    }

    /**
     * Goes straight to the session handler, without the setup check that the event calls use.
     */
    fun trackScreenView(name: String, viewType: String, viewState: String) {
        sessionHandler.trackScreen(name, viewType, viewState)
    }

    fun trackEvent(eventName: String) {
        if (isSetupComplete()) {
            tracker.trackEvent(eventName)
        }
    }

    fun trackEvent(eventName: String, properties: Bundle?) {
        if (isSetupComplete()) {
            tracker.trackEvent(eventName, properties)
        }
    }

    fun trackEvent(eventName: String, eventProperties: JSONObject) {
        if (isSetupComplete()) {
            tracker.trackEvent(eventName, eventProperties)
        }
    }

    /**
     * Invalid JSON in eventProperties drops the event with no log.
     */
    fun trackEvent(eventName: String, eventProperties: String) {
        if (isSetupComplete()) {
            try {
                tracker.trackEvent(eventName, JSONObject(eventProperties))
            } catch (exception: Exception) {
                // pass
            }
        }
    }

    fun trackEvent(eventName: String, key: String, value: String) {
        // Builds a one-entry object and goes through the JSONObject overload, which applies the
        // setup check.
        trackEvent(eventName, JSONObject().apply { put(key, value) })
    }

    /**
     * Returns the tracker's event id, or null before setup. That id is what endTimedEvent and
     * cancelTimedEvent take.
     */
    fun startTimedEvent(eventName: String): String? {
        return if (isSetupComplete()) {
            tracker.startTimedEvent(eventName)
        } else {
            null
        }
    }

    fun startTimedEvent(eventName: String, properties: Bundle?): String? {
        return if (isSetupComplete()) {
            tracker.startTimedEvent(eventName, properties)
        } else {
            null
        }
    }

    fun startTimedEvent(eventName: String, eventProperties: JSONObject): String? {
        return if (isSetupComplete()) {
            tracker.startTimedEvent(eventName, eventProperties)
        } else {
            null
        }
    }

    fun endTimedEvent(eventId: String) {
        if (isSetupComplete()) {
            tracker.stopTimedEvent(eventId)
        }
    }

    fun endTimedEvent(eventId: String, properties: Bundle?) {
        if (isSetupComplete()) {
            tracker.stopTimedEvent(eventId, properties)
        }
    }

    fun endTimedEvent(eventId: String, eventProperties: JSONObject) {
        if (isSetupComplete()) {
            tracker.stopTimedEvent(eventId, eventProperties)
        }
    }

    fun cancelTimedEvent(eventId: String, reason: String) {
        if (isSetupComplete()) {
            tracker.cancelTimedEvent(eventId, reason)
        }
    }

    fun cancelTimedEvent(eventId: String, reason: String, properties: Bundle?) {
        if (isSetupComplete()) {
            tracker.cancelTimedEvent(eventId, reason, properties)
        }
    }

    fun cancelTimedEvent(eventId: String, reason: String, eventProperties: JSONObject) {
        if (isSetupComplete()) {
            tracker.cancelTimedEvent(eventId, reason, eventProperties)
        }
    }

    /**
     * The override flag is passed through, and the tracker decides how existing keys are treated.
     */
    fun setGlobalProperties(eventProperties: JSONObject, override: Boolean) {
        if (isSetupComplete()) {
            tracker.updateProperties(eventProperties, override)
        }
    }

    fun setGlobalProperties(bundle: Bundle, override: Boolean) {
        if (isSetupComplete()) {
            tracker.updateProperties(JsonUtils.bundleToJson(bundle), override)
        }
    }

    /**
     * Invalid JSON is ignored with no log, and the global properties stay as they were.
     */
    fun setGlobalProperties(properties: String, override: Boolean) {
        if (isSetupComplete()) {
            try {
                tracker.updateProperties(JSONObject(properties), override)
            } catch (exception: Exception) {
                // pass
            }
        }
    }

    fun setGlobalProperty(key: String, value: String, override: Boolean) {
        if (isSetupComplete()) {
            tracker.updateProperties(JSONObject().apply { put(key, value) }, override)
        }
    }

    fun removeGlobalProperty(key: String) {
        if (isSetupComplete()) {
            tracker.removeProperty(key)
        }
    }

    /**
     * After setup this only calls the tracker's reset.
     */
    fun flushEvents() {
        if (isSetupComplete()) {
            tracker.reset()
        }
    }

    /**
     * Writes to Prefs only after setup. isRecordingEnabled does not read this value; it reads the
     * lifecycle handler's flag.
     */
    fun setRecordingEnabled(enabled: Boolean) {
        if (isSetupComplete()) {
            Prefs.setRecordingEnabled(enabled)
        }
    }

    fun setFrameRate(frameRate: Int) {
        // no-op
    }

    fun setInitializedValue(value: Boolean) {
        initialized = value
    }

    fun isInitialized(): Boolean {
        return initialized
    }

    /**
     * A key with the beta_ prefix switches the shared server config, and every beta_ occurrence is
     * removed before storing, so beta_abc is stored as abc.
     */
    fun configureApiKey(smartLookAPIKey: String) {
        if (smartLookAPIKey.startsWith("beta_")) {
            Recorder.serverConfig = ServerConfig(1)
            Prefs.setApiKey(smartLookAPIKey.replace("beta_", ""))
        } else {
            Prefs.setApiKey(smartLookAPIKey)
        }
    }

    // Compares the build's platform name against the engine wrapper platforms.
    private fun isEngineWrapper(): Boolean {
        return "nativeapp" == "unreal" || "nativeapp" == "unity" || "nativeapp" == "unityLite" || "nativeapp" == "cocos" || "nativeapp" == "flutter"
    }

    /**
     * Most public methods call this check, so each gated call made before setup writes a log line.
     */
    fun isSetupComplete(): Boolean {
        if (!started) {
            Logger.log(0, "Smartlook", "Smartlook setup failed! Did you call setup() with correct Smartlook api key? ")
        }
        return started
    }

    /**
     * Only emptiness is checked; any non-empty string passes.
     */
    fun isValidApiKey(smartlookAPIKey: String): Boolean {
        if (TextUtils.isEmpty(smartlookAPIKey)) {
            Logger.log(0, "Smartlook", "Smartlook api key cannot be empty!")
            return false
        }

        return true
    }

    fun setDebugAspects(debugAspects: List<Int>) {
        Logger.setDebugAspects(debugAspects)
    }

    companion object
}
