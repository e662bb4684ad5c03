/*
 * Drives the REST calls that start a recording. A check call decides whether recording may go on,
 * a lookup/init call gets the recording and session ids, and identify and session update calls
 * report the device and the session. When a check returns a vid, the code stores the response and
 * its options and sends identify. It then hands the response to either the live session handler or
 * the cache handler and sends the first record order "0". The cacheOnly flag picks the target
 * throughout: cache failures go to cacheHandler.uploadError(), while live failures are retried
 * through sessionHandler.retryStart after the fallback delay.
 */
package com.cyvazo.sdk.smartlook.manager

import android.os.Handler
import com.cyvazo.sdk.smartlook.analytics.Session
import com.cyvazo.sdk.smartlook.analytics.options.OptionsHandler
import com.cyvazo.sdk.smartlook.api.ApiResponseHandler
import com.cyvazo.sdk.smartlook.api.RecordApi
import com.cyvazo.sdk.smartlook.network.model.CheckRequest
import com.cyvazo.sdk.smartlook.network.model.CheckResponse
import com.cyvazo.sdk.smartlook.network.model.EmptyResponse
import com.cyvazo.sdk.smartlook.network.model.IdentifyRequest
import com.cyvazo.sdk.smartlook.network.model.InitRequest
import com.cyvazo.sdk.smartlook.network.model.InitResponse
import com.cyvazo.sdk.smartlook.network.model.SessionUpdateRequest
import com.cyvazo.sdk.smartlook.request.Query
import com.cyvazo.sdk.smartlook.di.RestClientFactory
import com.cyvazo.sdk.smartlook.util.Logger
import com.cyvazo.sdk.smartlook.util.Prefs
import java.util.concurrent.TimeUnit

internal class RestSessionManager : SessionAccessor() {

    companion object {
        private val tag = RestSessionManager::class.java.simpleName
        /**
         * Four seconds, i.e. 4000 ms, waited before a live-mode retry runs.
         */
        private val fallbackDelay = TimeUnit.SECONDS.toMillis(4)
    }

    /**
     * Built by RestClientFactory on first use, so creating the manager builds no client.
     */
    private val restHandler: RecordApi by lazy { RestClientFactory.provideRestHandler() }

    fun sendCheckRequest(cacheOnly: Boolean) {
        // The check carries the last identify call's user id and properties.
        val identityPayload = CheckRequest(Prefs.getApiKey().orEmpty(), Prefs.getVisitorId(), Prefs.getLastIdentifier(), Prefs.getLastProperties())
        restHandler.postCheck(identityPayload, ApiResponseHandler(object :
            ApiResponseHandler.Listener<CheckResponse> {
            override fun onSuccess(responseBody: CheckResponse) {
                // Three outcomes: no vid with recording refused only stores the response, no vid
                // with recording allowed counts as a failed check, and any vid runs the full start
                // path.
                if ((responseBody.vid == null) && !responseBody.isRecordingAllowed) {
                    storeResponse(responseBody, cacheOnly)
                } else if (responseBody.vid == null) {
                    fallbackAfterCheckFailure(cacheOnly)
                } else {
                    applyResponse(cacheOnly, responseBody)
                }
            }

            override fun onFailure() {
                fallbackAfterCheckFailure(cacheOnly)
            }
        }))
    }

    private fun applyResponse(
        cacheOnly: Boolean,
        responseBody: CheckResponse
    ) {
        // The response is stored and its options applied before the identify and record order
        // requests, which read state from Prefs.
        Prefs.storeCheckResponse(responseBody)
        OptionsHandler.applyOptions(responseBody.options)
        sendIdentifyRequest()
        if (!cacheOnly) {
            sessionHandler.setSessionConfig(responseBody)
        } else {
            cacheHandler.setCheckResponse(responseBody)
        }
        // Always record order "0", since this directly follows a fresh check.
        sendFirstRecordOrder(cacheOnly)
    }

    private fun fallbackAfterCheckFailure(cacheOnly: Boolean) {
        Logger.debug(-1, tag, "Check rest call failed and trying to fallback!")
        // Cache mode never schedules a retry. Live mode with no session, or with a send in
        // progress, does nothing at all.
        if (cacheOnly) {
            cacheHandler.uploadError()
        } else if ((sessionHandler.getSession() != null) && !sessionHandler.isSending()) {
            // nothing is being sent, so retry after the fallback delay
            runDelayed(createCheckFallback())
        }
    }

    private fun createCheckFallback() = object : Runnable {
        override fun run() {
            // Checked again because the session may have ended or begun sending during the delay;
            // the retry uses order "0" as the first order after a check does.
            if ((sessionHandler.getSession() != null) && !sessionHandler.isSending()) {
                // we have current session that is not being sent
                sessionHandler.retryStart("0")
            }
        }
    }

    /**
     * Used when the server gives no vid and refuses recording: the response is still stored and
     * passed on, but no identify or record order is sent.
     */
    private fun storeResponse(checkResponse: CheckResponse, cacheOnly: Boolean) {
        Prefs.storeCheckResponse(checkResponse)
        if (!cacheOnly) {
            sessionHandler.setSessionConfig(checkResponse)
        } else {
            cacheHandler.setCheckResponse(checkResponse)
        }
    }


    fun sendFirstRecordOrder(cacheOnly: Boolean) {
        sendRecordOrder(cacheOnly, "0")
    }

    fun sendRecordOrder(cacheOnly: Boolean, recordOrder: String) {
        // Returns with no callback and no fallback when there is no session or no API key.
        val (initRequest, queries) = buildLookupRequest(cacheOnly) ?: return
        restHandler.postInit(initRequest, queries, ApiResponseHandler(object : ApiResponseHandler.Listener<InitResponse> {
            override fun onSuccess(responseBody: InitResponse) {
                // Both rid and sid must be present; a response missing either is handled like a
                // failed call.
                if ((responseBody.rid == null) || (responseBody.sid == null)) {
                    fallbackAfterInitFailure(cacheOnly, recordOrder)
                } else {
                    // The sid this request sent, "" when none was known, so a first lookup always
                    // logs a different SID.
                    val lastSidQueryObject = queries.firstOrNull { it.name == "sid" }
                    handleInitResponse(cacheOnly, recordOrder, responseBody, lastSidQueryObject?.value)
                }
            }

            // A failed init call is retried for this request's recordOrder.
            override fun onFailure() {
                fallbackAfterInitFailure(cacheOnly, recordOrder)
            }
        }))
    }

    private fun handleInitResponse(cacheOnly: Boolean, recordOrder: String, responseBody: InitResponse, lastSid: String?) {
        // A mismatch is only logged; the server's sid is used either way.
        if (lastSid != responseBody.sid) {
            Logger.debug(1, tag, "Server returned different SID: lastSid=[${lastSid ?: "null"}] newSid=[${responseBody.sid}]")
        }
        // Only the live path stores the init response in Prefs, where buildLookupRequest later
        // finds it as the last-sid fallback; cache mode only passes it to the cache handler.
        if (!cacheOnly) {
            Prefs.storeInitResponse(responseBody)
            sessionHandler.setSessionInitResponse(responseBody, recordOrder)
        } else {
            cacheHandler.setInitResponse(responseBody, recordOrder)
        }
    }

    private fun fallbackAfterInitFailure(cacheOnly: Boolean, recordOrder: String) {
        Logger.debug(-1, tag, "Init rest call failed and trying to fallback!")
        if (cacheOnly) {
            cacheHandler.uploadError()
        } else if ((sessionHandler.getSession() != null) && !sessionHandler.isSending()) {
            // nothing is being sent, so retry after the fallback delay
            runDelayed(createInitFallback(recordOrder))
        }
    }

    private fun createInitFallback(recordOrder: String) = object : Runnable {
        override fun run() {
            if ((sessionHandler.getSession() != null) && !sessionHandler.isSending()) {
                // we have current session that is not being sent
                sessionHandler.retryStart(recordOrder)
            }
        }
    }

    private fun buildLookupRequest(cacheOnly: Boolean): Pair<InitRequest, List<Query>>? {
        val session = getSession(cacheOnly) ?: return null
        // Example: in live mode, with no last sid in the session handler and a stored init
        // response with sid "abc", the query sends sid=abc; with neither, it sends "".
        val sid = when (cacheOnly) {
            true -> cacheHandler.getSessionId()
            else -> sessionHandler.getLastSid() ?: Prefs.getLastInitResponse()?.sid
        }
        val visitorId = Prefs.getVisitorId()
        // A null key aborts, but an empty key still builds a request.
        val key = Prefs.getApiKey() ?: return null
        // writerHost is null when the session has no recording.
        val writerHost = session.recording?.writerHost

        val initRequest = InitRequest(visitorId, key, writerHost)
        // look up the recording by the last known sid, empty when there is none
        val queries = listOf(
            Query("lookup", "find"),
            Query("sid", sid ?: "")
        )
        return Pair(initRequest, queries)
    }

    fun sendIdentifyRequest() {
        // Returns silently when blocked, so the identified flags stay as they were.
        if (isRequestBlocked()) return
        // Non-null here because isRequestBlocked has just rejected a null or empty key.
        val key = Prefs.getApiKey()!!
        val deviceId = Prefs.getDeviceId()
        val sdkVersion = Prefs.getSdkVersion()
        val identifyRequest = IdentifyRequest(key, deviceId, sdkVersion)
        // On success it marks the device identified and confirmed; a failure is ignored.
        val identifyCallback = AfterStartCallback()
        restHandler.postIdentify(identifyRequest, ApiResponseHandler(identifyCallback))
    }

    /**
     * Runs the check again, so the server hears of a changed user id and properties.
     */
    fun resetRecording() {
        sendCheckRequest(false)
    }

    private fun isRequestBlocked(): Boolean {
        val isKeyInvalid = Prefs.getApiKey().isNullOrEmpty()
        val isDeviceIdInvalid = Prefs.getDeviceId().isNullOrEmpty()
        val userConsentDisallowed = Prefs.isConsentDisallowed()
        // A missing consent object counts as not allowed, so identify needs api consent explicitly
        // true.
        val identifyIsAllowed = Prefs.getConsent()?.api == true
        return isKeyInvalid || isDeviceIdInvalid || userConsentDisallowed || !identifyIsAllowed
    }

    fun sendSessionUpdate() {
        val session = sessionHandler.getSession()
        // Needs a project in Prefs, a session, and that session's stored check response.
        if (isSessionIncomplete(session)) return

        // session is non-null here because isSessionIncomplete returned false.
        val request = buildSessionRequest(session!!)
        if (request == null) return

        restHandler.postUpdate(request, ApiResponseHandler(ResetCallback()))
    }

    private fun isSessionIncomplete(session: Session?): Boolean {
        val hasProject = Prefs.hasProject()
        val checkResponse = session?.getCheckResponse()
        return !hasProject || session == null || checkResponse == null
    }

    private fun buildSessionRequest(session: Session): SessionUpdateRequest? {
        val sdkSid = session.getSessionId()
        val vid = session.getCheckResponse()?.vid
        // Uses the session key and session device id from Prefs, not the API key and device id
        // sent by the other calls.
        val key = Prefs.getSessionKey()
        val deviceId = Prefs.getSessionDeviceId()
        // Both the SDK session id and the check response's vid must be non-empty, or no update is
        // sent.
        if (sdkSid.isNullOrEmpty() || vid.isNullOrEmpty()) return null
        return SessionUpdateRequest(vid, sdkSid, key, deviceId)
    }

    private fun runDelayed(runnable: Runnable) {
        // The no-argument Handler binds to the calling thread's Looper, so the fallback runs on
        // that thread after fallbackDelay.
        Handler().postDelayed(runnable, fallbackDelay)
    }

    internal class AfterStartCallback : ApiResponseHandler.Listener<EmptyResponse> {
        override fun onSuccess(responseBody: EmptyResponse) {
            Prefs.setIdentified(true)
            Prefs.setIdentityConfirmed(true)
        }

        override fun onFailure() {
        }
    }

    internal class ResetCallback : ApiResponseHandler.Listener<EmptyResponse> {
        override fun onSuccess(responseBody: EmptyResponse) {
            // Clears the pending-update flag only on success; a failure leaves it as it was.
            Prefs.setUpdatePending(false)
        }

        override fun onFailure() {
        }
    }
}
