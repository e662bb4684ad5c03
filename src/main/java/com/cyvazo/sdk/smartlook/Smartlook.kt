package com.cyvazo.sdk.smartlook

import com.cyvazo.sdk.smartlook.di.ServiceLocator2

/**
 * Starts and pauses recording for SmartlookBase: start opens a session, which checks in with the
 * server, and starts taking frames; pause closes it, which stops the frames and sends what it
 * holds.
 */
internal object Smartlook {

    fun start() {
        ServiceLocator2.sessionHandler.start()
        ServiceLocator2.screenLifecycleHandler.startRecording()
    }

    fun pause() {
        if (ServiceLocator2.sessionHandler.hasSession()) {
            ServiceLocator2.sessionHandler.closeSession("pause")
        }
    }
}
