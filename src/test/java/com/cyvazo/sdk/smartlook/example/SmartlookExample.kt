package com.cyvazo.sdk.smartlook.example

import android.app.Activity
import android.os.Looper
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.cyvazo.sdk.smartlook.api.ServerConfig
import com.cyvazo.sdk.smartlook.di.ServiceLocator
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.time.Duration

/**
 * Example, not a test (README, "Session-recording SDK example"): sets the SDK up against the
 * recording stand-in (stubs/recording_server.py), records an activity with a masked field,
 * identifies a user, tracks a custom and a timed event, pauses, and prints what reached the
 * stand-in, the recording upload among it.
 */
@RunWith(RobolectricTestRunner::class)
class SmartlookExample {

    /** Lets the main thread, where the frames are taken and the answers arrive, run for a while. */
    private fun settle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20)
            // The clock advances by as much as the real sleep, so delayed frame and upload work
            // comes due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(activity).apply { text = "Case 42" })
            addView(EditText(activity).apply { hint = "Password, masked in the frames" })
        })

        val smartlook = ServiceLocator.obtainSmartlookApi()
        smartlook.setupWithActivity("example-key", true, activity, null)
        settle(1500)

        smartlook.identifyWithProperties("client-7", JSONObject().put("firm", "example"))
        settle(1500)

        smartlook.trackEvent("case_opened", "case", "42")
        val reading = smartlook.startTimedEvent("document_read")!!
        // About 250 ms pass between start and end, so the event's duration is at least that.
        Thread.sleep(250)
        smartlook.endTimedEvent(reading)

        smartlook.pause()
        settle(1500)

        println("What reached the recording stand-in:")
        // The host is joined to "rec/sessions" with no slash, so this relies on getHost() ending
        // in one.
        println(JSONObject(URL(ServerConfig(0).getHost() + "rec/sessions").readText()).toString(2))
    }
}
