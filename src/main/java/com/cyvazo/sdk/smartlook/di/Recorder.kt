package com.cyvazo.sdk.smartlook.di

import com.cyvazo.sdk.smartlook.api.ServerConfig

/**
 * Holds the server the SDK records to, and stops the recording when a session closes.
 */
class Recorder private constructor() {

    fun stopRecording() {
        // Only clears the flag. The frame loop stops at its next tick.
        ServiceLocator.screenLifecycleHandler.isRecordingActive().set(false)
    }

    companion object {

        /**
         * Read each time a URL is built, so replacing it switches servers for later requests.
         */
        @JvmStatic
        var serverConfig = ServerConfig(0)

        private val instance = Recorder()

        @JvmStatic
        fun getInstance() = instance
    }
}
