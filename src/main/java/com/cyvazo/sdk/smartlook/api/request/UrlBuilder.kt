package com.cyvazo.sdk.smartlook.api.request

import com.cyvazo.sdk.smartlook.di.Recorder
import java.net.URI

/**
 * Upload URLs on the writer host the check names, reached with the configured server's scheme.
 */
internal object UrlBuilder {

    private fun baseUrl(writerHost: String) = "${URI(Recorder.serverConfig.getHost()).scheme}://$writerHost/"

    fun getRecordingUrl(writerHost: String) = baseUrl(writerHost) + "rec/record/"

    fun getEventsUrl(writerHost: String) = baseUrl(writerHost) + "rec/events/"
}
