package com.cyvazo.sdk.smartlook.analytics.video.handlers

import android.app.Activity
import android.app.Application
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.cyvazo.sdk.smartlook.R
import com.cyvazo.sdk.smartlook.analytics.data.MultitouchEvent
import com.cyvazo.sdk.smartlook.analytics.data.model.SelectorData
import com.cyvazo.sdk.smartlook.analytics.jank.JankTracker
import com.cyvazo.sdk.smartlook.analytics.masking.ActivityLifecycleAdapter
import com.cyvazo.sdk.smartlook.analytics.masking.ViewBounds
import com.cyvazo.sdk.smartlook.analytics.masking.isCandidate
import com.cyvazo.sdk.smartlook.analytics.touch.WindowHookFactory
import com.cyvazo.sdk.smartlook.analytics.touch.WindowTouchHook
import com.cyvazo.sdk.smartlook.analytics.video.config.VideoConfig
import com.cyvazo.sdk.smartlook.di.ServiceLocator
import com.cyvazo.sdk.smartlook.util.DeviceInfo
import com.cyvazo.sdk.smartlook.util.IdGenerator
import com.cyvazo.sdk.smartlook.util.Prefs
import com.cyvazo.sdk.smartlook.util.ReflectionUtils
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Follows the activity on screen: tells the session of screen changes, hooks the touches of its
 * windows and popups, and while recording is active takes a frame of it at the configured rate.
 */
internal class ScreenLifecycleHandler {

    /**
     * Weak, so a destroyed activity is not kept alive by this handler.
     */
    private var activity: WeakReference<Activity>? = null
    private var followedApplication: Application? = null
    /**
     * Shared with Recorder, which clears it through isRecordingActive to end the frame loop.
     */
    private val recordingActive = AtomicBoolean(false)
    private var recordingMode = RECORD_FRAMES
    private val mainHandler = Handler(Looper.getMainLooper())
    private val sessionHandler get() = ServiceLocator.sessionHandler

    val currentActivity: Activity?
        get() = activity?.get()

    private val lifecycleCallbacks = object : ActivityLifecycleAdapter() {
        override fun onActivityResumed(activity: Activity) {
            // Set before the session is told, so currentActivity already points at this activity
            // while the session handles the resume.
            setActivity(activity)
            sessionHandler.onActivityResumed(activity)
            sessionHandler.trackActivity(activity, "start")
            JankTracker.startTracking(activity)
        }

        // The activity is not cleared on pause. It stays current until another resumes or
        // clearActivity runs.
        override fun onActivityPaused(activity: Activity) {
            sessionHandler.trackActivity(activity, "stop")
            sessionHandler.onActivityPaused(activity)
            JankTracker.stopTracking(activity)
        }
    }

    private val fragmentCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        // Fragments are tracked with the same start/stop pair as activities.
        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) = sessionHandler.trackFragment(f, "start")

        override fun onFragmentPaused(fm: FragmentManager, f: Fragment) = sessionHandler.trackFragment(f, "stop")
    }

    private val touchCallback = object : WindowTouchHook.TouchCallback {
        // Only a tap is matched to a view. Moves and pointer changes are tracked as touches alone.
        override fun onTap(multitouch: MultitouchEvent) {
            sessionHandler.trackMultitouchEvent(multitouch)
            trackSelector(multitouch)
        }

        override fun onMove(multitouch: MultitouchEvent) = sessionHandler.trackMultitouchEvent(multitouch)

        override fun onPointerDown(multitouch: MultitouchEvent) = sessionHandler.trackMultitouchEvent(multitouch)

        override fun onPointerUp(multitouch: MultitouchEvent) = sessionHandler.trackMultitouchEvent(multitouch)
    }

    private val attachmentCallback = object : WindowTouchHook.AttachmentCallback() {}

    /**
     * Reschedules itself on the main thread. Once recordingActive is false, the next tick returns
     * without rescheduling, which ends the loop.
     */
    private val frameTick = object : Runnable {
        override fun run() {
            if (!recordingActive.get()) return
            captureFrame()
            // The rate is read each tick, so a new rate applies from the next frame.
            mainHandler.postDelayed(this, 1000L / VideoConfig.getFrameRate())
        }
    }

    fun setActivity(activity: Activity) {
        // Registering here also covers an activity handed in directly, before any lifecycle
        // callback has fired.
        follow()
        this.activity = WeakReference(activity)
        // Unregistered first, as the same activity is set again at every resume.
        (activity as? FragmentActivity)?.supportFragmentManager?.run {
            unregisterFragmentLifecycleCallbacks(fragmentCallbacks)
            // true also reaches fragments nested inside other fragments.
            registerFragmentLifecycleCallbacks(fragmentCallbacks, true)
        }
        // Hooks the new activity's window as soon as it is current.
        hookWindows()
    }

    /**
     * While no activity is set, captureFrame and trackSelector return without doing anything.
     */
    fun clearActivity() {
        follow()
        activity = null
    }

    /**
     * Listens to the running application's activities; a new application (a new process, or a new
     * test) is listened to afresh.
     */
    private fun follow() {
        val application = DeviceInfo.application
        // Identity comparison: the same application object is registered only once.
        if (followedApplication !== application) {
            followedApplication = application
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        }
    }

    fun startRecording() {
        recordingActive.set(true)
        // Removed first, so calling startRecording twice never runs two frame loops.
        mainHandler.removeCallbacks(frameTick)
        mainHandler.post(frameTick)
    }

    /**
     * Returns the live flag, not a copy. Setting it starts or stops the frame loop's checks.
     */
    fun isRecordingActive() = recordingActive

    /**
     * The switch setRecordingEnabled stores.
     */
    fun isRecordingEnabled() = AtomicBoolean(Prefs.isRecordingEnabled())

    /**
     * RECORD_FRAMES takes frames; any other mode keeps the session and its events without frames.
     */
    fun setRecordingMode(mode: Int) {
        recordingMode = mode
    }

    /**
     * Drops the frames the session has recorded so far, so its recording starts over.
     */
    fun reset() {
        // Only the current session's frames under record order 0 are deleted.
        ServiceLocator.videoCaptureHandler.dropFrames(sessionHandler.sessionId)
    }

    @Suppress("DEPRECATION")
    fun getScreenSize(): Point? = currentActivity?.let { activity ->
        Point().also { activity.windowManager.defaultDisplay.getRealSize(it) }
    }

    private fun captureFrame() {
        val activity = currentActivity ?: return
        // A skipped frame keeps the loop going. Only recordingActive ends it.
        if (recordingMode != RECORD_FRAMES || !isRecordingEnabled().get() || !sessionHandler.isRecordingEnabled) return
        // Hooked again before each frame, so dialogs and popups opened since the last frame get
        // touch hooks too.
        hookWindows()
        ServiceLocator.videoCaptureHandler.captureFrame(sessionHandler.sessionId, activity.window.decorView as ViewGroup)
    }

    /**
     * Hooks the activity's window and every other window the app shows (dialogs and popups); a
     * window already hooked is left as it is.
     */
    private fun hookWindows() {
        val windows = mutableListOf<Any>()
        currentActivity?.let { windows.add(it.window) }
        try {
            // Read by reflection: mViews holds the root view of every window this process shows.
            val windowManager = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
            @Suppress("UNCHECKED_CAST")
            (ReflectionUtils.getField("mViews", windowManager) as List<View>).forEach { root ->
                windows.add(ReflectionUtils.getField(if (root.javaClass.name.endsWith("PopupDecorView")) "this$0" else "mWindow", root)!!)
            }
        } catch (e: Exception) {
            // Only the activity's window is known.
        }
        // Entries that wrapWindows maps to null are skipped.
        WindowHookFactory.wrapWindows(windows).forEach { it?.attach(touchCallback, attachmentCallback) }
    }

    /**
     * A tap is a "click" on the deepest shown view under it.
     */
    private fun trackSelector(multitouch: MultitouchEvent) {
        val activity = currentActivity ?: return
        // Only the first pointer picks the view, however many fingers tapped.
        val pointer = multitouch.pointers.firstOrNull() ?: return
        val view = findViewAt(activity.window.decorView, pointer.x, pointer.y) ?: return
        // The path runs from the outermost view down to the tapped one, e.g.
        // DecorView/LinearLayout/button.
        val path = generateSequence(view) { it.parent as? View }.toList().reversed().joinToString("/") { viewName(it) }
        ServiceLocator.tracker.trackSelector(
            "click",
            SelectorData(IdGenerator.generate(), ViewBounds.getActivityName(activity), viewName(view), 0L, path)
        )
    }

    private fun findViewAt(view: View, x: Int, y: Int): View? {
        // A hidden or zero-size view rejects its whole subtree, including children drawn outside
        // its bounds.
        if (!view.isCandidate() || !ViewBounds.getBounds(view).contains(x, y)) return null
        if (view is ViewGroup) {
            // Children are tried last to first, as later children draw on top.
            for (i in view.childCount - 1 downTo 0) {
                findViewAt(view.getChildAt(i), x, y)?.let { return it }
            }
        }
        return view
    }

    /**
     * The name a view is tagged with (smartlook_custom_name), else its id's name, else its class.
     */
    private fun viewName(view: View): String =
        view.getTag(R.id.smartlook_custom_name) as? String
            ?: (if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null)
            ?: view.javaClass.simpleName

    companion object {
        /**
         * Any other mode value turns frame capture off.
         */
        const val RECORD_FRAMES = 0
    }
}
