/*
 * Robolectric tests of the SDK's setup and upload flow, run against the server test base class.
 * They cover a refused or repeated setup, the check and init sequence and the ids it keeps,
 * identify, event uploads and their retention on refusal, timed events, and global properties.
 * Each test starts through startedApi or setup and reads the results back with take and
 * uploadedEvents.
 */
package com.cyvazo.sdk.smartlook

import com.cyvazo.sdk.smartlook.di.Recorder
import com.cyvazo.sdk.smartlook.di.ServiceLocator
import com.cyvazo.sdk.smartlook.util.FileUtils
import com.cyvazo.sdk.smartlook.util.Prefs
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.TimeUnit

class SmartlookEventsTest : SmartlookServerTest() {

    @Test
    fun setupRefusesAnEmptyKeyIgnoresASecondOneAndPicksTheBetaServer() {
        val api = SmartlookApi()
        // An empty key leaves the SDK unstarted.
        api.setup("", true, null)
        assertFalse(api.started)

        // The regular server is pointed at an unusable port, so the check seen below can only come
        // from the beta server the base class set.
        System.setProperty("smartlook.server", "http://localhost:1/")
        api.setup("beta_key", true, null)
        api.setup("other", true, null)
        // The server config type is no longer the 0 set by the base class.
        assertEquals(1, Recorder.serverConfig.type)
        // The stored key is not the one from the second call, which is ignored.
        assertEquals("key", Prefs.getApiKey())
        assertTrue(take().path.startsWith("/rec/check/mobile/"))
    }

    @Test
    fun aRefusedSetupOpensNoSessionSoTheGoodOneUploadsItsSessionAndEvents() {
        SmartlookApi().setup("", true, null)
        // Nothing is sent for 500 ms after the refused setup.
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS))
        startedApi().trackEvent("after refusal")
        // The event still reaches the server in the good setup's batch.
        assertEquals("after refusal", uploadedEvents().single().getString("name"))
    }

    @Test
    fun startChecksThenInitsAndKeepsTheIds() {
        startedApi()
        val init = requests.single { it.path.startsWith("/rec/init/mobile/") }
        // The first init has no earlier session id to send.
        assertEquals("/rec/init/mobile/?lookup=find&sid=", init.path)
        // The visitor id comes from the vid in the check reply.
        assertEquals("v1", JSONObject(init.body.readUtf8()).getString("vid"))
        // The sid from the init reply is kept.
        assertEquals("s1", Prefs.getLastInitResponse()!!.sid)

        Smartlook.pause()
        // Pausing archives the session, which stays until it is uploaded.
        assertTrue(ServiceLocator.sessionHandler.hasSessions()) // the archived one awaits upload
        Smartlook.start()
        // The restart checks again with the kept visitor id and the device id.
        val check = JSONObject(take().body.readUtf8())
        assertEquals("v1", check.getString("vid"))
        assertEquals(Prefs.getDeviceId(), check.getJSONObject("props").getString("deviceId"))
        // The second init asks for the kept sid.
        assertEquals("/rec/init/mobile/?lookup=find&sid=s1", take(2, "/rec/init/mobile/").path)
    }

    @Test
    fun identifySendsTheUserAndPropertiesWithTheCheck() {
        val api = startedApi()
        // Identify triggers a new check that carries the user.
        api.identifyWithProperties("user-1", JSONObject().put("plan", "gold"))

        val check = JSONObject(take().body.readUtf8())
        assertEquals("user-1", check.getString("uid"))
        // User properties go as a JSON string, not as a nested object.
        assertEquals("""{"plan":"gold"}""", check.getString("user_props"))
        // An identify request follows, and it may arrive in either order with the other request.
        take(2, "/rec/identify/")

        // Null properties still send the user id.
        api.identifyWithJson("user-2", null)
        assertEquals("user-2", JSONObject(take().body.readUtf8()).getString("uid"))
    }

    @Test
    fun eventsAreUploadedAfterTheSessionUpdateAndARefusedUploadKeepsTheBatch() {
        val api = startedApi()
        api.trackEvent("opened", "screen", "home")
        val sessionId = ServiceLocator.sessionHandler.sessionId

        val events = uploadedEvents()
        assertEquals(1, events.size)
        assertEquals("opened", events[0].getString("name"))
        assertEquals("home", events[0].getJSONObject("props").getString("screen"))
        // A successful upload leaves no analytics files for the session.
        assertFalse(FileUtils.hasFiles(FileUtils.getAnalyticsDir(false, false, sessionId)))

        // From here on, the base dispatcher answers event uploads with 500.
        eventsStatus = 500
        Smartlook.start()
        // These are the three requests of the restart.
        repeat(3) { take() }
        api.trackEvent("refused")
        val refusedSessionId = ServiceLocator.sessionHandler.sessionId
        uploadedEvents()
        // The refused batch stays on disk.
        assertTrue(FileUtils.hasFiles(FileUtils.getAnalyticsDir(false, false, refusedSessionId)))
    }

    @Test
    fun timedEventsGetTheirDurationAndCancelGivesTheReason() {
        val api = startedApi()
        val ended = api.startTimedEvent("load")!!
        val canceled = api.startTimedEvent("pay", JSONObject().put("step", "1"))!!
        Thread.sleep(30)
        api.endTimedEvent(ended)
        // Ending the same event twice still gives only one event.
        api.endTimedEvent(ended)
        api.cancelTimedEvent(canceled, "back")

        val events = uploadedEvents()
        assertEquals(2, events.size)
        // The duration is at least the 30 ms slept.
        assertTrue(events[0].getLong("duration") >= 30)
        // A canceled event carries the reason as its value and keeps its properties.
        assertEquals("back", events[1].getString("value"))
        assertEquals("1", events[1].getJSONObject("props").getString("step"))
    }

    @Test
    fun globalPropertiesGoToEveryEventWithTheEventsOwnWinning() {
        val api = startedApi()
        api.setGlobalProperty("tier", "free", false)
        // With false, the first value stays, so tier remains free.
        api.setGlobalProperty("tier", "paid", false)
        api.setGlobalProperty("lang", "en", true)
        // With true, a later value replaces the earlier one, so lang becomes de.
        api.setGlobalProperty("lang", "de", true)
        api.setGlobalProperty("gone", "x", true)
        api.removeGlobalProperty("gone")
        api.trackEvent("buy", "lang", "fr")
        api.trackEvent("view")

        val events = uploadedEvents()
        // The event's own lang overrides the global one. The props are compared as strings, so key
        // order matters too.
        assertEquals("""{"lang":"fr","tier":"free"}""", events[0].getJSONObject("props").toString())
        assertEquals("""{"tier":"free","lang":"de"}""", events[1].getJSONObject("props").toString())
        // A removed property is gone from the stored properties.
        assertNull(Prefs.loadUserProperties()!!.let { JSONObject(it).opt("gone") })
    }
}
