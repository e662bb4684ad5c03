package com.cyvazo.sdk.smartlook.analytics.orientation

internal class VideoCaptureHandler {

    fun mergeVideo(sessionName: String, fromCache: Boolean, videoIndex: Int) {
    }

    fun archiveVideos(isCrash: Boolean, sessionId: String, flag: Boolean) {
    }
}
