package com.cyvazo.sdk.smartlook

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.cyvazo.sdk.smartlook.di.ServiceLocator2
import com.cyvazo.sdk.smartlook.util.FileUtils
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.TimeUnit

class SmartlookCaptureTest : SmartlookServerTest() {

    private fun showActivity(vararg views: View): Activity {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setContentView(LinearLayout(views.first().context).apply {
            orientation = LinearLayout.VERTICAL
            views.forEach { addView(it, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f)) }
        })
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** Lets the frame timer run for a frame. */
    private fun record() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    private fun crash() = Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))

    /** The frames are JPEGs, so a mask's black comes back nearly black. */
    private fun isBlack(pixel: Int) = maxOf(Color.red(pixel), Color.green(pixel), Color.blue(pixel)) < 16

    private val context get() = Robolectric.buildActivity(Activity::class.java).get()

    @Test
    fun aRecordedFrameHasTheSecureViewMaskedAndTheIgnoredOneLeftOut() {
        val api = startedApi()
        val secure = View(context).apply { setBackgroundColor(Color.WHITE) }
        val ignored = EditText(secure.context).apply { setBackgroundColor(Color.WHITE) }
        showActivity(secure, ignored)
        api.addSecureView(secure)
        api.addIgnoredView(ignored)
        record()

        val frames = FileUtils.getVideoDir(false, false, ServiceLocator2.sessionHandler.sessionId, "0").listFiles()!!
        val frame = BitmapFactory.decodeFile(frames.maxBy { it.name }.path)
        assertTrue(isBlack(frame.getPixel(frame.width / 2, frame.height / 4)))
        assertFalse(isBlack(frame.getPixel(frame.width / 2, frame.height * 3 / 4)))
    }

    @Test
    fun aTapGivesASelectorEvent() {
        val api = startedApi()
        api.setRecordingEnabled(false)
        val activity = showActivity(Button(context).apply { id = android.R.id.button1 })
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { action ->
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 50f, 50f, 0))
        }

        val tap = uploadedEvents("click").single()
        assertEquals("button1", tap.getJSONArray("elements").getString(0))
        assertEquals("Activity", tap.getString("pageUrl"))
    }

    @Test
    fun aFragmentShownInAnActivityGivesItsStartAndStopScreenEvents() {
        startedApi()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        activity.get().supportFragmentManager.beginTransaction().add(Fragment(), "shown").commitNow()
        activity.pause()

        val screens = uploadedEvents("url", "url_exit").filter { it.getJSONObject("props").getString("type") == "fragment" }
        assertEquals(listOf("url", "url_exit"), screens.map { it.getString("type") })
        assertEquals("Fragment", screens[0].getString("pageUrl"))
    }

    @Test
    fun aRequestGivesARequestEvent() {
        startedApi()
        val client = OkHttpClient.Builder().addInterceptor(ServiceLocator2.obtainInterceptHandler()).build()
        client.newCall(Request.Builder().url(server.url("/cases")).build()).execute().close()
        take()

        val request = uploadedEvents("request").single()
        assertEquals("200", request.getString("value"))
        assertTrue(request.getJSONObject("props").getString("url").endsWith("/cases"))
    }

    @Test
    fun aCachedSessionFromAPreviousRunIsUploadedAndRemoved() {
        val api = startedApi()
        showActivity(View(context))
        record()
        api.trackEvent("before crash")
        val cachedSessionDir = FileUtils.getSessionDir(false, false, ServiceLocator2.sessionHandler.sessionId)
        val recordingId = ServiceLocator2.sessionHandler.recordingId
        crash()

        Smartlook.start()
        repeat(3) { take() }
        record()
        Smartlook.pause()
        val deadline = System.currentTimeMillis() + 20_000
        while (cachedSessionDir.exists() && System.currentTimeMillis() < deadline) {
            take()
        }

        generateSequence { server.takeRequest(200, TimeUnit.MILLISECONDS) }.forEach { requests.add(it) }

        assertFalse(cachedSessionDir.exists())
        assertEquals(2, requests.count { it.path.startsWith("/rec/record/") })
        val uploads = requests.filter { it.path.startsWith("/rec/events/") }
        val events = uploads.joinToString { it.body.clone().readUtf8() }
        assertTrue(events.contains("before crash") && events.contains("IllegalStateException: boom"))
        // The kept events go with the init answer of the session they were recorded in.
        assertEquals(recordingId, uploads.single { it.body.readUtf8().contains("before crash") }.requestUrl.queryParameter("rid"))
    }
}
