package com.cyvazo.sdk.smartlook.analytics.error

import android.os.Handler
import android.os.Looper
import com.cyvazo.sdk.smartlook.di.ServiceLocator
import kotlin.concurrent.thread

/**
 * A watchdog asks the main thread to answer every five seconds; an ask still unanswered at the
 * next round is an ANR, recorded once with the main thread's stack until the thread answers again.
 */
internal class ANRTrackingHandler {

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Written on the main thread and read on the watchdog thread, hence volatile.
     */
    @Volatile
    private var answered = true
    private var watchdog: Thread? = null

    fun start() {
        // Calling start again keeps the one watchdog already running.
        if (watchdog != null) return
        watchdog = thread(isDaemon = true, name = "smartlook-anr-watchdog") {
            var reported = false
            while (true) {
                // The last ask was answered, so the report flag is cleared and a new ask is
                // posted.
                if (answered) {
                    reported = false
                    answered = false
                    mainHandler.post { answered = true }
                } else if (!reported) {
                    reported = true
                    val trace = Looper.getMainLooper().thread.stackTrace.joinToString("\n") { "\tat $it" }
                    ServiceLocator.tracker.trackAnr(trace)
                }
                Thread.sleep(ANR_TIMEOUT_MILLIS)
            }
        }
    }

    companion object {
        private const val ANR_TIMEOUT_MILLIS = 5000L
    }
}
