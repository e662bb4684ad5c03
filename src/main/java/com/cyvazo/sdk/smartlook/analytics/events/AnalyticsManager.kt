/*
 * Collects analytics events in an in-memory queue, writes them to per-session cache and backup
 * files, and hands them to an upload handler. Each tracking call checks canTrack, merges its own
 * properties with the session and user properties, and passes the event to addEvent. addEvent
 * appends the event under the object's lock and starts a repeating flush executor the first time
 * it runs. The periodic flush, flush() and getWholeSessionEvents all drain the queue through
 * takePendingEvents before saving. Timed events wait in a map keyed by a generated id until they
 * are stopped or cancelled, and flush with a finished session pauses tracking until resume() is
 * called.
 */
package com.cyvazo.sdk.smartlook.analytics.events

import android.os.Bundle
import com.cyvazo.sdk.smartlook.analytics.event.AnrEvent
import com.cyvazo.sdk.smartlook.analytics.event.CrashEvent
import com.cyvazo.sdk.smartlook.analytics.event.CustomEvent
import com.cyvazo.sdk.smartlook.analytics.event.Event
import com.cyvazo.sdk.smartlook.analytics.event.RequestEvent
import com.cyvazo.sdk.smartlook.analytics.event.ScreenEvent
import com.cyvazo.sdk.smartlook.analytics.event.SelectorEvent
import com.cyvazo.sdk.smartlook.analytics.data.model.SelectorData
import com.cyvazo.sdk.smartlook.network.model.EventsRequest
import com.cyvazo.sdk.smartlook.di.ServiceLocator
import com.cyvazo.sdk.smartlook.interceptors.model.InterceptedRequest
import com.cyvazo.sdk.smartlook.util.FileUtils
import com.cyvazo.sdk.smartlook.util.IdGenerator
import com.cyvazo.sdk.smartlook.util.JsonUtils
import com.cyvazo.sdk.smartlook.util.Logger
import com.cyvazo.sdk.smartlook.util.Prefs
import org.json.JSONObject
import java.io.File
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Handles and processes events
 */
internal class AnalyticsManager {

    companion object {
        private val TAG = AnalyticsManager::class.java.simpleName
        /**
         * 20 seconds is 20,000 ms, used as both the initial delay and the period in scheduleFlush,
         * so the first periodic flush runs 20 s after the first queued event.
         */
        private val FLUSH_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(20)
    }

    /**
     * Reads through the property getter, so a value not yet in memory is loaded from Prefs before
     * it is written back.
     */
    private fun saveSessionProperties() {
        Prefs.saveSessionProperties(sessionProperties.toString())
    }

    private fun saveUserProperties() {
        Prefs.saveUserProperties(userProperties.toString())
    }

    /**
     * Lazy, so ServiceLocator is first consulted on first use rather than when this object is
     * built.
     */
    private val uploadApiHandler by lazy { ServiceLocator.uploadApiHandler }
    private val sessionHandler by lazy { ServiceLocator.sessionHandler }

    /**
     * Cached in memory; whenever the field is null the getter tries Prefs again, so after reset
     * the next read reloads.
     */
    private var sessionProperties: JSONObject? = null
        get() {
            if (field == null) {
                // If Prefs holds nothing, the field stays null and merges receive a null entry; a
                // parse failure is logged and null is returned.
                try {
                    Prefs.loadSessionProperties()?.let { properties ->
                        field = JSONObject(properties)
                    }
                } catch (exception: Exception) {
                    Logger.log(-1, TAG, exception)
                }
            }
            return field
        }

    /**
     * Same lazy load-and-cache scheme as sessionProperties, backed by the user entry in Prefs.
     */
    private var userProperties: JSONObject? = null
        get() {
            if (field == null) {
                try {
                    Prefs.loadUserProperties()?.let { properties ->
                        field = JSONObject(properties)
                    }
                } catch (exception: Exception) {
                    Logger.log(-1, TAG, exception)
                }
            }
            return field
        }
    /**
     * A var because takePendingEvents and clearSessionData replace the list rather than clearing
     * it.
     */
    private var pendingEvents = ArrayList<Event>()
    /**
     * Keyed by ids from IdGenerator; an entry lives from startTimedEvent until a stop or cancel
     * with the same id.
     */
    private val timedEvents = HashMap<String, PendingTimedEvent>()
    /**
     * Null until the first addEvent; stopFlushExecutor sets it back to null, so the next queued
     * event creates a new executor.
     */
    private var flushExecutor: ScheduledThreadPoolExecutor? = null
    /**
     * Set by flush when the session has finished; while it is true canTrack is false and every
     * track call is dropped, not queued.
     */
    private var paused = false

    /**
     * The only place that clears the pause set by flush.
     */
    fun resume() {
        paused = false
    }

    internal fun trackEvent(eventName: String) {
        // The cast selects the JSONObject overload; a bare null would be ambiguous between the
        // Bundle and JSONObject versions.
        trackEvent(eventName, null as JSONObject?)
    }

    internal fun trackEvent(eventName: String, properties: Bundle?) {
        trackEvent(eventName, JsonUtils.bundleToJson(properties))
    }

    internal fun trackEvent(eventName: String, properties: JSONObject?) {

        Logger.debug(-1, TAG, "track(): eventName=[$eventName] canTrack=[$canTrack]")
        if (canTrack) {
            // build properties
            val finalProperties = JsonUtils.mergeJsonObjects(listOf(properties, sessionProperties, userProperties), false)


            // save event
            addEvent(Event(eventName, finalProperties))
        }
    }

    internal fun startTimedEvent(eventName: String): String? {
        return startTimedEvent(eventName, null as JSONObject?)
    }

    internal fun startTimedEvent(eventName: String, properties: Bundle?): String? {
        return startTimedEvent(eventName, JsonUtils.bundleToJson(properties))
    }

    internal fun startTimedEvent(eventName: String, properties: JSONObject?): String? {
        Logger.debug(-1, TAG, "startTimedCustomEvent(): eventName=[$eventName] canTrack=[$canTrack]")
        // When tracking is off, no entry is stored and the caller gets null instead of an id.
        if (canTrack) {
            val eventId = IdGenerator.generate()
            // Only the start properties are stored; session and user properties are merged at stop
            // or cancel, so their values at that moment are used.
            timedEvents[eventId] = PendingTimedEvent(eventName, properties)
            return eventId
        }
        return null
    }

    internal fun stopTimedEvent(eventId: String) {
        stopTimedEvent(eventId, null as JSONObject?)
    }

    internal fun stopTimedEvent(eventId: String, properties: Bundle?) {
        stopTimedEvent(eventId, JsonUtils.bundleToJson(properties))
    }

    internal fun stopTimedEvent(eventId: String, properties: JSONObject?) {
        Logger.debug(-1, TAG, "stopTimedCustomEvent(): eventId=[$eventId] canTrack=[$canTrack]")
        // Unknown, already stopped or already cancelled ids are ignored; while tracking is off the
        // entry stays in the map.
        if (canTrack && timedEvents.containsKey(eventId)) {
            // remove returns the entry whose key the containsKey check above just found.
            val finishedEvent: PendingTimedEvent = timedEvents.remove(eventId)!!
            val prop = JsonUtils.mergeJsonObjects(listOf(finishedEvent.properties, properties, sessionProperties, userProperties), false)
            // Example: started at 1,000 ms and stopped at 4,500 ms gives a duration of 3,500 ms.
            val duration = System.currentTimeMillis() - finishedEvent.startTimeMillis
            addEvent(CustomEvent(finishedEvent.eventName, duration, prop))
        }
    }

    internal fun cancelTimedEvent(eventId: String, reason: String) {
        cancelTimedEvent(eventId, reason, null as JSONObject?)
    }

    internal fun cancelTimedEvent(eventId: String, reason: String, properties: Bundle?) {
        cancelTimedEvent(eventId, reason, JsonUtils.bundleToJson(properties))
    }

    internal fun cancelTimedEvent(eventId: String, reason: String, properties: JSONObject?) {
        Logger.debug(-1, TAG, "cancelTimedCustomEvent(): eventId=[$eventId]canTrack=[$canTrack]")
        if (canTrack && timedEvents.containsKey(eventId)) {
            val canceledEvent: PendingTimedEvent = timedEvents.remove(eventId)!!
            val prop = JsonUtils.mergeJsonObjects(listOf(canceledEvent.properties, properties, sessionProperties, userProperties), false)
            val duration = System.currentTimeMillis() - canceledEvent.startTimeMillis
            // Same path as stopTimedEvent, except the reason is passed to CustomEvent to mark the
            // cancellation.
            addEvent(CustomEvent(canceledEvent.eventName, duration, prop, reason))
        }
    }

    fun cancelAllTimedEvents(reason: String) {
        Logger.debug(-1, TAG, "Canceling all timed events because of: $reason")
        // The keys are copied first because each cancel removes from the map during the loop; when
        // tracking is off nothing is removed.
        for (eventId in timedEvents.keys.toList()) {
            this.cancelTimedEvent(eventId, reason)
        }
    }

    fun trackSelector(type: String, selector: SelectorData) {
        if (canTrack) {
            addEvent(SelectorEvent(type = type, selector = selector, properties = buildEventProperties()))
        }
    }

    fun trackViewEvent(id: String, screenName: String, viewCreatedAt: Long, viewType: String, viewState: String) {
        if (canTrack) {
            // viewState is mapped to an event type, and the view-type JSON is merged ahead of the
            // session and user properties.
            addEvent(ScreenEvent(id, screenName, viewCreatedAt, ScreenEvent.viewStateToEventType(viewState), buildViewTypeProperties(viewType)))
        }
    }

    fun trackCrash(crashStackTrace: String) {
        if (canTrack) {
            addEvent(CrashEvent(crashStackTrace, buildEventProperties()))
        }
    }

    fun trackAnr(stackTrace: String) {
        if (canTrack) {
            addEvent(AnrEvent(stackTrace, buildEventProperties()))
        }
    }

    fun trackRequest(interceptedRequest: InterceptedRequest) {
        if (canTrack) {
            // The request's own JSON comes first in the merge, ahead of the session and user
            // properties.
            val props = JsonUtils.mergeJsonObjects(listOf(interceptedRequest.toJson(), sessionProperties, userProperties), false)
            addEvent(RequestEvent(interceptedRequest, props))
        }
    }

    // region properties setup
    private fun buildEventProperties(): JSONObject {
        return JsonUtils.mergeJsonObjects(listOf(sessionProperties, userProperties), false)
    }

    private fun buildViewTypeProperties(viewType: String): JSONObject {
        return JsonUtils.mergeJsonObjects(listOf(ScreenEvent.generateViewTypeJson(viewType), sessionProperties, userProperties), false)
    }

    /**
     * Drains the queue and saves it to the cache for sessionKey. It then reads and deletes the
     * backup for sessionKey and recordOrder, so a repeat call returns only events queued since the
     * last one.
     */
    fun getWholeSessionEvents(sessionKey: String, recordOrder: Int): ArrayList<Event> {
        Logger.debug(-1, TAG, "getWholeSessionEventsStack(): sessionKey=[$sessionKey] recordOrder=[$recordOrder]")

        val newEvents: ArrayList<Event> = takePendingEvents()

        // save the data locally
        saveSessionEvents(newEvents, sessionKey)
        // and get previous backed up or not uploaded
        val backedUpEvents = FileUtils.backupAnalyticsDir(true, false, sessionKey, recordOrder.toString())
        val prevBackupEvents: ArrayList<Event> = FileUtils.readEvents(backedUpEvents)
        FileUtils.deleteFile(backedUpEvents)
        prevBackupEvents.addAll(newEvents)

        // Only custom events are returned, although all drained events were written to the cache
        // file above.
        return ArrayList(prevBackupEvents.filter { it.isCustomEvent() })

    }

    private fun flushPendingEvents() {
        // This emptiness check avoids a drain and empty file writes on each 20 s tick with nothing
        // queued.
        if (pendingEvents.isEmpty()) return

        // Make a copy of the pending list and clear
        // the pending one to prevent concurrent modification.
        val newEvents: ArrayList<Event> = takePendingEvents()

        // Flush new stuff into backup file.
        if (sessionHandler.isRecordingEnabled) {
            // The backup copy is written only when recording is enabled; the cache copy below is
            // always written.
            val backupSessionName = sessionHandler.getSessionByKey("").sessionName
            saveSessionEventsBackup(newEvents, backupSessionName)
        }

        // Flush new stuff into recording file.
        val cacheSessionName = sessionHandler.getSessionByKey("").sessionName
        // The returned cache file is passed to the upload below.
        val cacheFile = saveSessionEvents(newEvents, cacheSessionName)

        val isUploadSessionNow = sessionHandler.isUploadPending
        val canTrackAnalytics = sessionHandler.isAnalyticsEnabled

        // Add it into the upload process.
        if (isUploadSessionNow && canTrackAnalytics) {
            // Uploads only the events from this drain, with the session handler's event count
            // passed as a string.
            uploadApiHandler.uploadEvents(cacheFile, null, EventsRequest(newEvents), false, sessionHandler.getEventCount().toString())
        }
    }

    /**
     * Persists queued events under key, then walks each subfolder of the current session's
     * analytics directory, reading that folder's backup events and possibly uploading them.
     */
    fun flush(isSessionFinished: Boolean, skipUpload: Boolean, key: String) {
        Logger.debug(-1, TAG, String.format("Flushing events: isSessionFinished=[%b]", isSessionFinished))

        if (isSessionFinished) {
            // The pause is set before draining, so track calls that arrive during the flush are
            // dropped rather than queued.
            paused = true
            stopFlushExecutor()
        }

        // Save pending events before everything.
        val pendingEvents = takePendingEvents()
        persistEvents(pendingEvents, key)

        val sessionName = sessionHandler.getSessionName()
        val sessionKeyFolders = FileUtils.getAnalyticsDir(true, true, sessionName).listFiles()
        // listFiles returns null when the directory is missing, which gives zero iterations.
        val screensCount = sessionKeyFolders?.size ?: 0
        for (i in 0 until screensCount) {

            // The session name is read again on each pass rather than reusing sessionName from
            // before the loop.
            val currentSessionName = sessionHandler.getSessionName()
            val backedUpFile = FileUtils.getAnalyticsDir(true, true, currentSessionName, sessionKeyFolders[i].name)

            // collect events
            val prevBackupEvents: ArrayList<Event> = FileUtils.readEvents(backedUpFile)
            val cachedEventsFiles: MutableList<File> = ArrayList<File>().apply { addAll(sessionKeyFolders[i].listFiles()) }
            Logger.debug(-1, TAG, "flush(): just before loadAnalyticsEventsFromFolder: isSessionFinished=[$isSessionFinished]")

            // An upload needs skipUpload false, backup events present, a screen known for the
            // folder name, and analytics enabled.
            if (!skipUpload) {
                if (prevBackupEvents.isNotEmpty()) {
                    Logger.debug(-1, TAG, String.format("flush(): analyticsFolderPath=[%s]", backedUpFile.path))
                    Logger.logList(-1, TAG, cachedEventsFiles, "flush(): cachedEventsFiles=[%s]")
                    if (sessionHandler.hasScreen(sessionKeyFolders[i].name) && sessionHandler.isAnalyticsEnabled) {
                        // The backup file is passed only for a finished session; otherwise null
                        // goes in its place.
                        uploadApiHandler.uploadEvents(
                            if (isSessionFinished) backedUpFile else null,
                            cachedEventsFiles.toTypedArray(),
                            EventsRequest(prevBackupEvents),
                            false,
                            sessionKeyFolders[i].name)
                    }
                }
            }
        }
    }

    private fun persistEvents(pendingEvents: ArrayList<Event>, key: String) {
        // An empty drain writes no files.
        if (pendingEvents.isNotEmpty()) {
            if (sessionHandler.isRecordingEnabled) {
                saveSessionEventsBackup(pendingEvents, key)
            }
            saveSessionEvents(pendingEvents, key)
        }
    }

    /**
     * Deletes the cache and backup directories for the current session name and drops queued
     * events; timed events and properties are left untouched.
     */
    fun clearSessionData() {
        val sessionName = sessionHandler.getSessionName()
        val cacheFiles = FileUtils.getAnalyticsDir(true, false, sessionName)
        FileUtils.deleteFile(cacheFiles)

        val backupFiles = FileUtils.backupAnalyticsDir(true, false, sessionName)
        FileUtils.deleteFile(backupFiles)

        pendingEvents = ArrayList()
    }
    // endregion

    // region utils
    // Synchronized, so threads tracking their first events together start one executor.
    @Synchronized
    private fun scheduleFlush(runnable: Runnable) {
        // Only the first call creates an executor; the runnables passed by later calls are
        // discarded.
        if (flushExecutor == null) {
            flushExecutor = ScheduledThreadPoolExecutor(2).also {
                // With the default ScheduledThreadPoolExecutor policy, shutdown cancels this
                // periodic task, and a run already in progress finishes.
                it.scheduleAtFixedRate(runnable, FLUSH_INTERVAL_MILLIS, FLUSH_INTERVAL_MILLIS, TimeUnit.MILLISECONDS)
            }
        }
    }

    private fun stopFlushExecutor() {
        flushExecutor?.shutdown()
        flushExecutor = null
    }

    private fun createFlushTask(): Runnable {
        return Runnable {
            flushPendingEvents()
        }
    }

    // endregion

    // region save

    private fun saveSessionEvents(events: ArrayList<Event>, key: String): File {
        // The session found by key supplies its name as the folder and its id as the file
        // location.
        val screenKey = sessionHandler.getSessionByKey(key).sessionName
        val sessionKey = sessionHandler.getSessionByKey(key).sessionId
        val analyticsFolderPath = FileUtils.analyticsFile(true, screenKey, sessionKey)

        FileUtils.saveEvents(analyticsFolderPath, events)
        return analyticsFolderPath
    }

    private fun saveSessionEventsBackup(events: ArrayList<Event>, key: String): File {
        val screenKey = sessionHandler.getSessionByKey(key).sessionName
        val sessionKey = sessionHandler.getSessionByKey(key).sessionId
        // Same lookup as saveSessionEvents, but the events go to the backup location instead.
        val analyticsFolderPath = FileUtils.backupAnalyticsFile(true, screenKey, sessionKey)

        FileUtils.saveEvents(analyticsFolderPath, events)
        return analyticsFolderPath
    }

    // endregion

    class PendingTimedEvent(val eventName: String, val properties: JSONObject?) {
        /**
         * Captured when the object is built, which happens inside startTimedEvent.
         */
        val startTimeMillis: Long = System.currentTimeMillis()
    }

    // region props
    internal fun updateProperties(props: JSONObject?, isUserProperties: Boolean) {
        // A null argument leaves both property sets and Prefs unchanged.
        if (props == null) return
        val properties = JsonUtils.prepareProperties(props)

        if (isUserProperties) {
            // The flag chooses the set; the merged result replaces the cached copy and is
            // persisted right away.
            userProperties = JsonUtils.mergeProperties(userProperties, properties, isUserProperties)
            saveUserProperties()
            return
        }

        sessionProperties = JsonUtils.mergeProperties(sessionProperties, properties, isUserProperties)
        saveSessionProperties()
    }

    internal fun removeProperty(propKey: String) {
        // Each bare read runs the getter, which loads the value from Prefs when it is not cached.
        sessionProperties
        userProperties
        sessionProperties?.let {
            it.remove(propKey)
            saveSessionProperties()
        }

        userProperties?.let {
            it.remove(propKey)
            saveUserProperties()
        }
    }

    fun reset() {
        // Setting null makes the next read go through the getter and Prefs again.
        sessionProperties = null
        userProperties = null

        Prefs.clearProperties()
    }

    /**
     * Swaps in a fresh list under the lock addEvent takes, so the caller gets every event queued
     * so far and later adds go to the new list. Callers that flush or persist must go through this
     * instead of reading pendingEvents directly.
     */
    private fun takePendingEvents(): ArrayList<Event> {
        // This is the same monitor that addEvent and the @Synchronized scheduleFlush lock on.
        return synchronized(this) {
            val pendingEvents = ArrayList(pendingEvents)
            this.pendingEvents = ArrayList()
            pendingEvents
        }
    }

    /**
     * Every tracking path ends here, so this is the single entry point into the queue and the
     * flush scheduling.
     */
    private fun addEvent(event: Event) {

        // Appends under the lock that takePendingEvents swaps the list under, so no event lands in
        // a list already taken. The list reference may change before the size check below.
        synchronized(this) { pendingEvents.add(event) }

        // A new flush task is built on every call, but only the first one reaches the executor.
        scheduleFlush(createFlushTask())

        // Flush right away once too many events are pending.
        if (pendingEvents.size > 100) {
            flushPendingEvents()
        }
    }

    /**
     * Checks whether analytics are enabled and whether there is no pause waiting to be resumed.
     */
    private val canTrack: Boolean
        get() = sessionHandler.isAnalyticsEnabled && !paused
    // endregion
}
