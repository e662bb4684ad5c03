package com.cyvazo.sdk.smartlook

import com.cyvazo.sdk.smartlook.di.ServiceLocator

/**
 * Starts and pauses recording for SmartlookBase: start opens a session, which checks in with the
 * server, and starts taking frames; pause closes it, which stops the frames and sends what it
 * holds.
 */
internal object Smartlook {

    fun start() {
        // The session is opened before recording starts, so frames have a session to go to.
        ServiceLocator.sessionHandler.start()
        ServiceLocator.screenLifecycleHandler.startRecording()
    }

    fun pause() {
        // Pausing with no open session does nothing.
        if (ServiceLocator.sessionHandler.hasSession()) {
            ServiceLocator.sessionHandler.closeSession("pause")
        }
    }
}
