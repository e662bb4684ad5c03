package com.cyvazo.sdk.smartlook.example

import android.os.Looper
import com.cyvazo.sdk.smartlook.api.ServerConfig
import com.cyvazo.sdk.smartlook.di.ServiceLocator2
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

/**
 * Example, not a test (README, "Session-recording SDK example"): sets the SDK up against the
 * recording stand-in (stubs/recording_server.py), identifies a user, tracks a custom and a timed
 * event, pauses, and prints what reached the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class SmartlookExample {

    /** Lets the SDK's network answers, which arrive on the main thread, run for a while. */
    private fun settle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun run() {
        val smartlook = ServiceLocator2.obtainSmartlookApi()
        smartlook.setup("example-key", true, null)
        settle(1500)

        smartlook.identifyWithProperties("client-7", JSONObject().put("firm", "example"))
        settle(1500)

        smartlook.trackEvent("case_opened", "case", "42")
        val reading = smartlook.startTimedEvent("document_read")!!
        Thread.sleep(250)
        smartlook.endTimedEvent(reading)

        smartlook.pause()
        settle(1500)

        println("What reached the recording stand-in:")
        println(JSONObject(URL(ServerConfig(0).getHost() + "rec/sessions").readText()).toString(2))
    }
}
