/*
 * Robolectric tests of the SDK's capture side: masking in recorded frames, turning taps into click
 * events with element selectors, jank frame counting per window, fragment screen events, request
 * events from the HTTP interceptor, and uploading a session left behind by a crash. They build on
 * the server test base class. Its startedApi runs setup and consumes the check and init requests,
 * take pumps the main looper around each request, and uploadedEvents pauses the SDK and reads back
 * the event batch. Views go on screen through showActivity, and frames are produced by idling
 * virtual time with record.
 */
package com.cyvazo.sdk.smartlook

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.cyvazo.sdk.smartlook.analytics.jank.JankTracker
import com.cyvazo.sdk.smartlook.di.ServiceLocator
import com.cyvazo.sdk.smartlook.util.FileUtils
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.FrameMetricsBuilder
import java.time.Duration
import java.time.Instant
import java.util.concurrent.TimeUnit

class SmartlookCaptureTest : SmartlookServerTest() {

    /**
     * Each view gets zero height and weight 1, so the views split the height evenly: with two, the
     * first fills the top half and the second the bottom half. At least one view is needed, since
     * the first one's context builds the layout.
     */
    private fun showActivity(vararg views: View): Activity {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setContentView(LinearLayout(views.first().context).apply {
            orientation = LinearLayout.VERTICAL
            views.forEach { addView(it, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f)) }
        })
        // Idling the main looper lets layout run, so the views have sizes before any touch or
        // frame.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** Lets the frame timer run for a frame. */
    private fun record() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    /**
     * Calls the default handler directly with a made-up exception, as an uncaught crash would,
     * without ending the test thread. The !! fails the test if no default handler is set.
     */
    private fun crash() = Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))

    /** The frames are JPEGs, so a mask's black comes back nearly black. */
    private fun isBlack(pixel: Int) = maxOf(Color.red(pixel), Color.green(pixel), Color.blue(pixel)) < 16

    /**
     * This is a getter, so each read builds a new activity that is created but not set up. It
     * serves only as a context for views.
     */
    private val context get() = Robolectric.buildActivity(Activity::class.java).get()

    @Test
    fun aRecordedFrameHasTheSecureViewMaskedAndTheIgnoredOneLeftOut() {
        val api = startedApi()
        val secure = View(context).apply { setBackgroundColor(Color.WHITE) }
        // Shares the secure view's context, so both views come from the same activity.
        val ignored = EditText(secure.context).apply { setBackgroundColor(Color.WHITE) }
        showActivity(secure, ignored)
        api.addSecureView(secure)
        api.addIgnoredView(ignored)
        record()

        // The newest frame file in the current session's video directory is decoded.
        val frames = FileUtils.getVideoDir(false, false, ServiceLocator.sessionHandler.sessionId, "0").listFiles()!!
        val frame = BitmapFactory.decodeFile(frames.maxBy { it.name }.path)
        // A quarter of the way down lies in the secure view, which comes out black even though the
        // view is white.
        assertTrue(isBlack(frame.getPixel(frame.width / 2, frame.height / 4)))
        // Three quarters down is the ignored field, which does not come out black.
        assertFalse(isBlack(frame.getPixel(frame.width / 2, frame.height * 3 / 4)))
    }

    @Test
    fun aTapGivesASelectorEvent() {
        val api = startedApi()
        // Recording is off, so no frames are made, yet touches still give events.
        api.setRecordingEnabled(false)
        val activity = showActivity(Button(context).apply { id = android.R.id.button1 })
        // A finger jitters by a fraction of a pixel while it taps.
        listOf(MotionEvent.ACTION_DOWN to 50f, MotionEvent.ACTION_MOVE to 50.5f, MotionEvent.ACTION_UP to 50.5f).forEach { (action, x) ->
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 50f, 0))
        }

        // There is exactly one click. Its first element is the button's id entry name, and its
        // page is the activity's simple class name.
        val tap = uploadedEvents("click").single()
        assertEquals("button1", tap.getJSONArray("elements").getString(0))
        assertEquals("Activity", tap.getString("pageUrl"))
    }

    @Test
    fun aTapOnAPopupWithoutItsOwnTouchInterceptorGivesASelectorEvent() {
        startedApi()
        val activity = showActivity(View(context))
        // The popup's TextView fills its 100 by 100 window at the top left corner.
        val popup = PopupWindow(TextView(activity), 100, 100).apply { showAtLocation(activity.window.decorView, Gravity.NO_GRAVITY, 0, 0) }
        // Idles before the touches so the popup is laid out and shown.
        record()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { action ->
            popup.contentView.rootView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 50f, 50f, 0))
        }

        assertEquals(1, uploadedEvents("click").size)
    }

    @Test
    fun aTapOfAFingerThatWentDownBeforeAnotherIsAClickWhereItWentDown() {
        val api = startedApi()
        api.setRecordingEnabled(false)
        // The two buttons are stacked, so button1 fills the top half and button2 the bottom half.
        val activity = showActivity(Button(context).apply { id = android.R.id.button1 }, Button(context).apply { id = android.R.id.button2 })
        // These are the y values at the middle of each half: with a decor height of 800, top is
        // 200 and bottom is 600.
        val (top, bottom) = activity.window.decorView.height.let { it / 4f to it * 3 / 4f }
        /** Fingers by pointer index, each its pointer id and y. */
        fun touch(action: Int, index: Int, vararg fingers: Pair<Int, Float>) = activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(
            0, SystemClock.uptimeMillis(), action or (index shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), fingers.size,
            fingers.map { MotionEvent.PointerProperties().apply { id = it.first } }.toTypedArray(),
            fingers.map { MotionEvent.PointerCoords().apply { x = 50f; y = it.second } }.toTypedArray(), 0, 0, 1f, 1f, 0, 0, 0, 0))
        // Finger id 0 goes down on button1, id 1 joins it, and id 0 lifts, which leaves only id 1
        // down on button1.
        touch(MotionEvent.ACTION_DOWN, 0, 0 to top)
        touch(MotionEvent.ACTION_POINTER_DOWN, 1, 0 to top, 1 to top)
        touch(MotionEvent.ACTION_POINTER_UP, 0, 0 to top, 1 to top)
        // The next finger takes the freed id 0, so it comes down at index 0, before the one still down.
        touch(MotionEvent.ACTION_POINTER_DOWN, 0, 0 to bottom, 1 to top)
        // The finger now holding id 0 lifts where it went down, on button2.
        touch(MotionEvent.ACTION_POINTER_UP, 0, 0 to bottom, 1 to top)
        // The last finger, id 1, lifts on button1.
        touch(MotionEvent.ACTION_UP, 0, 1 to top)

        // Of all these touches, only one click is reported, on button2, where the reused id 0 went
        // down and up.
        assertEquals("button2", uploadedEvents("click").single().getJSONArray("elements").getString(0))
    }

    @Test
    fun aWindowsFramesAreCountedFromItsStartUntilItsTrackingStops() {
        // Three activities, created but not set up. The one named extra is tracked only as a bare
        // window.
        val (extra, first, second) = List(3) { Robolectric.buildActivity(Activity::class.java).create().get() }
        // Reports one frame with default metrics to each given window.
        fun frame(vararg activities: Activity) = activities.forEach { shadowOf(it.window).reportOnFrameMetricsAvailable(FrameMetricsBuilder().build()) }
        JankTracker.startTrackingWindows(listOf(extra.window))
        JankTracker.startTracking(first)
        // This is the start time recorded when tracking of first began.
        val start = JankTracker.getWindowStartTime(first.window)
        JankTracker.startTracking(second)
        // The short sleep makes any restart of first's window show up as a later start time.
        Thread.sleep(5)
        frame(first)
        // Starting a second activity and reporting a frame leave first's start time unchanged.
        assertEquals(start, JankTracker.getWindowStartTime(first.window))

        JankTracker.stopTracking(first)
        JankTracker.stopTracking(second)
        JankTracker.stopTrackingWindow(extra.window)
        JankTracker.reset()
        frame(extra, first, second)
        // After every tracked window is stopped and the counts are reset, frames reported on those
        // windows are not counted.
        assertEquals(0, JankTracker.takeSnapshot().renderedFrames)
    }

    @Test
    fun aFragmentShownInAnActivityGivesItsStartAndStopScreenEvents() {
        startedApi()
        // A FragmentActivity is used so a support fragment can be added, and setup leaves it
        // resumed.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // commitNow adds the fragment at once, so its screen start is seen before the pause.
        activity.get().supportFragmentManager.beginTransaction().add(Fragment(), "shown").commitNow()
        // Pausing the activity ends the fragment's screen.
        activity.pause()

        // Only fragment-type screen events are kept, and the activity's own are dropped.
        val screens = uploadedEvents("url", "url_exit").filter { it.getJSONObject("props").getString("type") == "fragment" }
        assertEquals(listOf("url", "url_exit"), screens.map { it.getString("type") })
        // The page name is the fragment's simple class name.
        assertEquals("Fragment", screens[0].getString("pageUrl"))
    }

    @Test
    fun aRequestGivesARequestEvent() {
        startedApi()
        // The SDK's interceptor is added to a plain client.
        val client = OkHttpClient.Builder().addInterceptor(ServiceLocator.obtainInterceptHandler()).build()
        // The path falls through to the base dispatcher's default answer, which has status 200.
        client.newCall(Request.Builder().url(server.url("/cases")).build()).execute().close()
        // Consumes the intercepted request itself, so uploadedEvents then sees only the session
        // update and the event batch.
        take()

        val request = uploadedEvents("request").single()
        // The response code is reported as the event's value.
        assertEquals("200", request.getString("value"))
        assertTrue(request.getJSONObject("props").getString("url").endsWith("/cases"))
    }

    @Test
    fun aCachedSessionFromAPreviousRunIsUploadedAndRemoved() {
        val api = startedApi()
        showActivity(View(context))
        // A frame is recorded in the first session before the crash.
        record()
        api.trackEvent("before crash")
        // Both are saved before the crash, to check later that this session's folder is removed
        // and that its events go with its recording id.
        val cachedSessionDir = FileUtils.getSessionDir(false, false, ServiceLocator.sessionHandler.sessionId)
        val recordingId = ServiceLocator.sessionHandler.recordingId
        crash()

        // Starting again picks up the cached session and opens a new one.
        Smartlook.start()
        // These are the three requests a start makes, the same ones startedApi consumes.
        repeat(3) { take() }
        record()
        Smartlook.pause()
        val deadline = System.currentTimeMillis() + 20_000
        // Uploading the cached session can take several rounds, so take repeats until its folder
        // is gone or 20 seconds pass.
        while (cachedSessionDir.exists() && System.currentTimeMillis() < deadline) {
            take()
        }

        // Drains whatever is still arriving until 200 ms pass with no request.
        generateSequence { server.takeRequest(200, TimeUnit.MILLISECONDS) }.forEach { requests.add(it) }

        assertFalse(cachedSessionDir.exists())
        val records = requests.filter { it.path.startsWith("/rec/record/") }
        // One recording is for the cached session and one for the new session.
        assertEquals(2, records.size)
        records.forEach { upload -> // a recording closes its duration after its start
            val record = JSONObject(Regex("""\{"index".*?}""").find(upload.body.readUtf8())!!.value)
            val millis = Duration.between(Instant.parse(record.getString("timeStart")), Instant.parse(record.getString("timeClose"))).toMillis()
            // The duration query parameter must equal the span from start to close, in
            // milliseconds.
            assertEquals(upload.requestUrl.queryParameter("duration"), millis.toString())
        }
        val uploads = requests.filter { it.path.startsWith("/rec/events/") }
        // clone lets each body be read here and read again below.
        val events = uploads.joinToString { it.body.clone().readUtf8() }
        assertTrue(events.contains("before crash") && events.contains("IllegalStateException: boom"))
        // The kept events go with the init answer of the session they were recorded in.
        assertEquals(recordingId, uploads.single { it.body.readUtf8().contains("before crash") }.requestUrl.queryParameter("rid"))
    }
}
