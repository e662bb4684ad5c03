package com.cyvazo.sdk.smartlook

import android.os.Looper
import com.cyvazo.sdk.smartlook.api.ServerConfig
import com.cyvazo.sdk.smartlook.di.Recorder
import com.cyvazo.sdk.smartlook.di.ServiceLocator
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/**
 * Runs the SDK against a MockWebServer that answers like the recording server.
 */
@RunWith(RobolectricTestRunner::class)
abstract class SmartlookServerTest {

    protected val server = MockWebServer()
    protected val requests = mutableListOf<RecordedRequest>()
    protected var eventsStatus = 200

    @Before
    fun startServer() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The writer hosts point back at this server, so the recording and analytics
                // uploads come here too.
                val host = "${server.hostName}:${server.port}"
                // Paths are matched without their query, since init carries "?lookup=…".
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
        // Both the normal and the beta host lead to this server. A test may switch to beta, so the
        // config is reset to type 0 each time.
        System.setProperty("smartlook.server", server.url("/").toString())
        System.setProperty("smartlook.server.beta", server.url("/").toString())
        Recorder.serverConfig = ServerConfig(0)
    }

    /** The server goes first, so the closing session's uploads reach no later test. */
    @After
    fun stopServer() {
        server.shutdown()
        Smartlook.pause()
        ServiceLocator.screenLifecycleHandler.clearActivity()
    }

    /** Takes the next request the server gets, then lets the SDK handle the answer. */
    protected fun take(): RecordedRequest {
        var request: RecordedRequest? = null
        // If nothing arrives in 10 seconds, request stays null and the !! below fails the test.
        val deadline = System.currentTimeMillis() + 10_000
        while (request == null && System.currentTimeMillis() < deadline) {
            // Under Robolectric, work posted to the main looper runs only when it is idled, so
            // each poll idles it.
            shadowOf(Looper.getMainLooper()).idle()
            request = server.takeRequest(10, TimeUnit.MILLISECONDS)
        }
        requests.add(request!!)
        // About 300 ms of idling lets the SDK handle the answer before the next take.
        repeat(30) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return request
    }

    /** The one of the next requests that went to the path; calls made together arrive in any order. */
    protected fun take(count: Int, path: String) = List(count) { take() }.single { it.path.startsWith(path) }

    protected fun startedApi() = SmartlookApi().apply {
        setup("key", true, null)
        assertEquals("/rec/check/mobile/", take().path)
        take(2, "/rec/init/mobile/") // and identify
    }

    /** Pauses and returns the events of the types that reached the server together with the session update. */
    protected fun uploadedEvents(vararg types: String = arrayOf("custom")): List<JSONObject> {
        Smartlook.pause()
        val sent = List(2) { take() }
        // The update and the events upload arrive in either order, so only the set of paths is
        // compared.
        assertEquals(setOf("/rec/update/", "/rec/events/"), sent.map { it.path.substringBefore('?') }.toSet())
        val events = JSONArray(sent.single { it.path.startsWith("/rec/events/") }.body.readUtf8())
        // Events of other types are dropped. By default only "custom" ones are kept.
        return (0 until events.length()).map { events.getJSONObject(it) }.filter { it.getString("type") in types }
    }
}
