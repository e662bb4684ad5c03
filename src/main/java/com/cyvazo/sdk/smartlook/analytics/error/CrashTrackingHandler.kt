package com.cyvazo.sdk.smartlook.analytics.error

import android.util.Log
import com.cyvazo.sdk.smartlook.di.ServiceLocator

/**
 * Records an uncaught exception as a crash event and closes the session, so its data is kept for
 * upload at the next launch; the exception then goes on to the handler that was there before.
 */
internal class CrashTrackingHandler {

    private var installed = false

    fun start() {
        if (installed) return
        installed = true
        // Kept so the exception still ends the process the way it would have without this handler.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            try {
                ServiceLocator.tracker.trackCrash(Log.getStackTraceString(throwable))
                if (ServiceLocator.sessionHandler.hasSession()) {
                    ServiceLocator.sessionHandler.closeSession("crash")
                }
            } finally {
                // Runs even if tracking or closing the session throws. With no earlier handler,
                // nothing more is called.
                previous?.uncaughtException(thread, throwable)
            }
        }
    }
}
