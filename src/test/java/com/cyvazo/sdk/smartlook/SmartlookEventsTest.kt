package com.cyvazo.sdk.smartlook

import android.os.Looper
import com.cyvazo.sdk.smartlook.api.ServerConfig
import com.cyvazo.sdk.smartlook.di.Recorder
import com.cyvazo.sdk.smartlook.di.ServiceLocator2
import com.cyvazo.sdk.smartlook.util.FileUtils
import com.cyvazo.sdk.smartlook.util.Prefs
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SmartlookEventsTest {

    private val server = MockWebServer()
    private val requests = mutableListOf<RecordedRequest>()
    private var eventsStatus = 200

    @Before
    fun startServer() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val host = "${server.hostName}:${server.port}"
                val body = when (request.path.substringBefore('?')) {
                    "/rec/check/mobile/" -> """{"ok":true,"vid":"v1","recording":{"ok":true,"writerHost":"$host"},
                        "analytics":{"ok":true,"writerHost":"$host"},"options":{"storeGroup":"g","mobileFramerate":2,
                        "mobileBitrate":1,"mobileTargetHeight":720,"maxRecordDuration":60,"mobileData":true},
                        "consent":{"api":true}}"""
                    "/rec/init/mobile/" -> """{"ok":true,"rid":"r${requests.size}","sid":"s1"}"""
                    "/rec/events/" -> return MockResponse().setResponseCode(eventsStatus).setBody("""{"ok":true}""")
                    else -> """{"ok":true}"""
                }
                return MockResponse().setBody(body)
            }
        }
        server.start()
        System.setProperty("smartlook.server", server.url("/").toString())
        System.setProperty("smartlook.server.beta", server.url("/").toString())
        Recorder.serverConfig = ServerConfig(0)
    }

    @After
    fun stopServer() {
        Smartlook.pause()
        server.shutdown()
    }

    /** Takes the next request the server gets, then lets the SDK handle the answer. */
    private fun take(): RecordedRequest {
        var request: RecordedRequest? = null
        val deadline = System.currentTimeMillis() + 10_000
        while (request == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            request = server.takeRequest(10, TimeUnit.MILLISECONDS)
        }
        requests.add(request!!)
        repeat(30) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return request
    }

    /** The one of the next requests that went to the path; calls made together arrive in any order. */
    private fun take(count: Int, path: String) = List(count) { take() }.single { it.path.startsWith(path) }

    private fun startedApi() = SmartlookApi().apply {
        setup("key", true, null)
        assertEquals("/rec/check/mobile/", take().path)
        take(2, "/rec/init/mobile/") // and identify
    }

    /** Pauses and returns the events that reached the server together with the session update. */
    private fun uploadedEvents(): JSONArray {
        Smartlook.pause()
        val sent = List(2) { take() }
        assertEquals(setOf("/rec/update/", "/rec/events/"), sent.map { it.path.substringBefore('?') }.toSet())
        return JSONArray(sent.single { it.path.startsWith("/rec/events/") }.body.readUtf8())
    }

    @Test
    fun setupRefusesAnEmptyKeyIgnoresASecondOneAndPicksTheBetaServer() {
        val api = SmartlookApi()
        api.setup("", true, null)
        assertFalse(api.started)

        System.setProperty("smartlook.server", "http://localhost:1/")
        api.setup("beta_key", true, null)
        api.setup("other", true, null)
        assertEquals(1, Recorder.serverConfig.type)
        assertEquals("key", Prefs.getApiKey())
        assertTrue(take().path.startsWith("/rec/check/mobile/"))
    }

    @Test
    fun startChecksThenInitsAndKeepsTheIds() {
        startedApi()
        val init = requests.single { it.path.startsWith("/rec/init/mobile/") }
        assertEquals("/rec/init/mobile/?lookup=find&sid=", init.path)
        assertEquals("v1", JSONObject(init.body.readUtf8()).getString("vid"))
        assertEquals("s1", Prefs.getLastInitResponse()!!.sid)

        Smartlook.pause()
        Smartlook.start()
        val check = JSONObject(take().body.readUtf8())
        assertEquals("v1", check.getString("vid"))
        assertEquals(Prefs.getDeviceId(), check.getJSONObject("props").getString("deviceId"))
        assertEquals("/rec/init/mobile/?lookup=find&sid=s1", take(2, "/rec/init/mobile/").path)
    }

    @Test
    fun identifySendsTheUserAndPropertiesWithTheCheck() {
        val api = startedApi()
        api.identifyWithProperties("user-1", JSONObject().put("plan", "gold"))

        val check = JSONObject(take().body.readUtf8())
        assertEquals("user-1", check.getString("uid"))
        assertEquals("""{"plan":"gold"}""", check.getString("user_props"))
        take(2, "/rec/identify/")
    }

    @Test
    fun eventsAreUploadedAfterTheSessionUpdateAndARefusedUploadKeepsTheBatch() {
        val api = startedApi()
        api.trackEvent("opened", "screen", "home")
        val sessionId = ServiceLocator2.sessionHandler.sessionId

        val events = uploadedEvents()
        assertEquals(1, events.length())
        assertEquals("opened", events.getJSONObject(0).getString("name"))
        assertEquals("home", events.getJSONObject(0).getJSONObject("props").getString("screen"))
        assertFalse(FileUtils.hasFiles(FileUtils.getAnalyticsDir(false, false, sessionId)))

        eventsStatus = 500
        Smartlook.start()
        repeat(3) { take() }
        api.trackEvent("refused")
        val refusedSessionId = ServiceLocator2.sessionHandler.sessionId
        uploadedEvents()
        assertTrue(FileUtils.hasFiles(FileUtils.getAnalyticsDir(false, false, refusedSessionId)))
    }

    @Test
    fun timedEventsGetTheirDurationAndCancelGivesTheReason() {
        val api = startedApi()
        val ended = api.startTimedEvent("load")!!
        val canceled = api.startTimedEvent("pay", JSONObject().put("step", "1"))!!
        Thread.sleep(30)
        api.endTimedEvent(ended)
        api.endTimedEvent(ended)
        api.cancelTimedEvent(canceled, "back")

        val events = uploadedEvents()
        assertEquals(2, events.length())
        assertTrue(events.getJSONObject(0).getLong("duration") >= 30)
        assertEquals("back", events.getJSONObject(1).getString("value"))
        assertEquals("1", events.getJSONObject(1).getJSONObject("props").getString("step"))
    }

    @Test
    fun globalPropertiesGoToEveryEventWithTheEventsOwnWinning() {
        val api = startedApi()
        api.setGlobalProperty("tier", "free", false)
        api.setGlobalProperty("tier", "paid", false)
        api.setGlobalProperty("lang", "en", true)
        api.setGlobalProperty("lang", "de", true)
        api.setGlobalProperty("gone", "x", true)
        api.removeGlobalProperty("gone")
        api.trackEvent("buy", "lang", "fr")
        api.trackEvent("view")

        val events = uploadedEvents()
        assertEquals("""{"lang":"fr","tier":"free"}""", events.getJSONObject(0).getJSONObject("props").toString())
        assertEquals("""{"tier":"free","lang":"de"}""", events.getJSONObject(1).getJSONObject("props").toString())
        assertNull(Prefs.loadUserProperties()!!.let { JSONObject(it).opt("gone") })
    }
}
