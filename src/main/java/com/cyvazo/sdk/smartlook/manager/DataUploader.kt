/*
 * Uploads a recording's video and metadata, and batches of analytics events, to writer hosts named
 * in the session and recording responses, then deletes the local files that were sent. Each public
 * upload first applies the network policy, then builds a bundle of URL, payload and query
 * parameters from files on disk and those responses. It sends a session update, then posts
 * asynchronously. Callbacks treat prefetched uploads, which report progress or errors to
 * cacheHandler, differently from live uploads, which only clean up files. Any exception while
 * building a bundle is swallowed and turned into cleanup.
 */
package com.cyvazo.sdk.smartlook.manager

import android.os.Handler
import com.cyvazo.sdk.smartlook.analytics.data.RecordData
import com.cyvazo.sdk.smartlook.analytics.event.Event
import com.cyvazo.sdk.smartlook.api.ApiResponseHandler
import com.cyvazo.sdk.smartlook.api.RecordApi
import com.cyvazo.sdk.smartlook.network.model.EmptyResponse
import com.cyvazo.sdk.smartlook.network.model.EventsRequest
import com.cyvazo.sdk.smartlook.api.request.UrlBuilder
import com.cyvazo.sdk.smartlook.request.Query
import com.cyvazo.sdk.smartlook.request.part.FilePart
import com.cyvazo.sdk.smartlook.request.part.MultipartPart
import com.cyvazo.sdk.smartlook.request.part.StringPart
import com.cyvazo.sdk.smartlook.di.Recorder
import com.cyvazo.sdk.smartlook.di.RestClientFactory
import com.cyvazo.sdk.smartlook.di.ServiceLocator
import com.cyvazo.sdk.smartlook.util.FileUtils
import com.cyvazo.sdk.smartlook.util.Logger
import com.cyvazo.sdk.smartlook.util.NetworkUtils
import com.cyvazo.sdk.smartlook.util.Prefs
import org.json.JSONObject
import java.io.File

internal class DataUploader : SessionAccessor() {

    companion object {
        private val TAG = DataUploader::class.java.simpleName
    }

    /**
     * These dependencies are resolved on first use, not when the uploader is constructed.
     */
    private val server by lazy { Recorder.serverConfig }
    private val recorderApiHandler by lazy { ServiceLocator.recorderApiHandler }
    private val restHandler by lazy { RestClientFactory.provideRestHandler() }
    private val jsonConversionHandler by lazy { RestClientFactory.provideJsonConversionHandler() }

    /**
     * The session directory is deleted only when neither its records directory nor its video
     * directory has files; otherwise nothing is removed.
     */
    fun deleteSessionFiles(sessionId: String) {
        FileUtils.getRecordsDir(true, false, sessionId).let { folder ->
            if (!FileUtils.hasFiles(folder)) {
                if (!FileUtils.hasFiles(FileUtils.getVideoDir(true, false, sessionId))) {
                    FileUtils.deleteFile(FileUtils.getSessionDir(true, false, sessionId))
                }
            }
        }
    }

    /**
     * Returns early when the network policy blocks uploads. It also returns early when the bundle
     * cannot be built, after running the fallback.
     */
    fun uploadRecording(sessionName: String, prefetched: Boolean, recordingOrder: String) {
        if (isUploadBlocked(prefetched)) return

        // Any exception here is caught, not just UploadException. That includes a non-numeric
        // duration, malformed record JSON or a null writer host.
        val recordingData = try {
            buildRecordingBundle(prefetched, sessionName, recordingOrder)
        } catch (e: Exception) {
            handleRecordingFallback(prefetched, sessionName)
            return
        }

        // The session update is sent before the post starts, whatever the post's outcome.
        recorderApiHandler.sendSessionUpdate()

        restHandler.postUploadParts(
            recordingData.url,
            recordingData.parts,
            recordingData.queries,
            object : RecordApi.Callback<Void> {
                override fun onResponse(resCode: Int, requestResult: Void?) {
                    // Handler() binds to the Looper of the thread running this callback, so
                    // cleanup runs as a later message on that thread. Construction throws if that
                    // thread has no Looper.
                    Handler().post {
                        cleanUpRecording(sessionName, prefetched, recordingOrder)
                    }
                }

                // For live uploads the recording files are kept and nothing is reported.
                override fun onError(e: Exception) {
                    handleRecordingFailure(prefetched)
                }
            }
        )
    }

    private fun cleanUpRecording(
            sessionName: String,
            prefetched: Boolean,
            recordingOrder: String
    ) {
        // Only this recording order's video folder and events file are removed here. This happens
        // for both prefetched and live uploads.
        val videoFolderPath = FileUtils.getVideoDir(true, false, sessionName, recordingOrder)
        val eventsFilePath = FileUtils.getEventsPath(true, false, sessionName, recordingOrder)

        FileUtils.deleteFile(videoFolderPath)
        FileUtils.deleteFile(eventsFilePath)

        Logger.debug(-1, TAG, "videoFolderPath=[${videoFolderPath.path}]")

        // A live upload then tries to remove the whole session and, if a session is still pending
        // in Prefs, asks the cache to look at cached sessions. A prefetched upload reports
        // recordingDataUploaded(false), unlike the fallback, which passes true.
        if (!prefetched) {
            deleteSessionFiles(sessionName)
            if (Prefs.getPendingSession() != null) {
                cacheHandler.checkCachedSessions()
            }
        } else {
            cacheHandler.recordingDataUploaded(false)
        }
    }

    private fun handleRecordingFailure(prefetched: Boolean) {
        if (prefetched) {
            cacheHandler.uploadError()
        }
    }

    // region: Upload Recording

    private fun buildRecordingBundle(
            prefetched: Boolean,
            sessionName: String,
            recordingOrder: String
    ): RecordingDataBundle {
        // The reads run in this order, so a missing record file fails before the duration file is
        // read.
        val recordFileBody = readRecordingMeta(sessionName, recordingOrder)
        val recordingDuration = readRecordingDuration(sessionName, recordingOrder)
        val sessionResponse = getSessionByName(prefetched, sessionName)
        val recordingResponse = getRecordingInSession(prefetched, recordingOrder, sessionName)

        // A missing session or recording response aborts the build. The caller's catch then turns
        // this into the fallback.
        if (sessionResponse == null || recordingResponse == null) {
            throw MissingIdException()
        }

        // The !! throws if the session has no recording section; uploadRecording's catch also
        // handles that.
        val url = UrlBuilder.getRecordingUrl(sessionResponse.recording!!.writerHost)

        // The parts are video_data from the video file, event_data holding the raw record file
        // text, and record_data holding the converted RecordData JSON.
        val parts = listOf<MultipartPart>(
                buildVideoPart(sessionName, recordingOrder),
                buildEventPart(recordFileBody),
                buildRecordPart(recordingOrder, recordFileBody)
        )
        // A missing rid or vid throws MissingIdException while the list is being built. The
        // duration is sent as the parsed Long.
        val queries = listOf<Query>(
                Query("group", sessionResponse.options.storeGroup),
                Query("rid", recordingResponse.rid ?: throw MissingIdException()),
                Query("vid", sessionResponse.vid ?: throw MissingIdException()),
                Query("serverHost", server.getHost()),
                Query("duration", recordingDuration)
        )

        return RecordingDataBundle(
                url = url,
                parts = parts,
                queries = queries
        )
    }

    /**
     * A prefetched recording is reported to the cache with recordingDataUploaded(true). For a live
     * recording the session directory is removed only if its records and video directories are
     * empty.
     */
    private fun handleRecordingFallback(prefetched: Boolean, sessionName: String) {
        if (prefetched) {
            cacheHandler.recordingDataUploaded(true)
        } else {
            deleteSessionFiles(sessionName)
        }
    }

    @Throws(MissingRecordingException::class)
    private fun readRecordingMeta(sessionName: String, recordingOrder: String): String {
        // A null result from readFile becomes MissingRecordingException.
        return FileUtils.readFile(FileUtils.getRecordFile(false, sessionName, recordingOrder))
                ?: throw MissingRecordingException()
    }

    @Throws(InvalidDurationException::class)
    private fun readRecordingDuration(sessionName: String, recordingOrder: String): Long {
        // Example: contents " 1500\n" trim to "1500" and parse to 1500. A null or empty file
        // throws InvalidDurationException. "abc" throws NumberFormatException, which
        // uploadRecording's catch also handles.
        return FileUtils
                .readFile(FileUtils.getDurationFile(false, sessionName, recordingOrder))
                .takeUnless { it.isNullOrEmpty() }
                ?.trim()
                ?.toLong() ?: throw InvalidDurationException()
    }

    private fun buildVideoPart(sessionName: String, recordingOrder: String): FilePart {
        val videoFile = FileUtils.getVideoFile(false, sessionName, recordingOrder)
        return FilePart("video_data", videoFile)
    }

    private fun buildEventPart(eventsFileBody: String): StringPart {
        return StringPart("event_data", eventsFileBody)
    }

    private fun buildRecordPart(recordingOrder: String, recordFileBody: String): StringPart {
        // JSONObject throws if the record file is not valid JSON. The parsed record is
        // re-serialized through jsonConversionHandler.
        val recordData = RecordData.fromRecordJSON(recordingOrder, JSONObject(recordFileBody))
        return StringPart("record_data", jsonConversionHandler.toJson(recordData))
    }

    // endregion

    // region: Upload Events

    fun uploadEvents(batchFile: File?, retryFiles: Array<File>?, eventsRequest: EventsRequest, prefetched: Boolean, recordingOrder: String) {
        // A blocked network leaves batchFile and retryFiles untouched.
        if (isUploadBlocked(prefetched)) return

        val eventsData = try {
            buildEventsBundle(eventsRequest, prefetched, recordingOrder)
        } catch (e: Exception) {
            // When the build fails, the batch file is discarded and the cache is told analytics
            // were uploaded, for live uploads too. Retry files are left alone.
            deleteBatchFile(batchFile)
            return
        }

        recorderApiHandler.sendSessionUpdate()

        restHandler.postEvents(
                eventsData.url,
                eventsData.events,
                eventsData.queries,
                ApiResponseHandler(object : ApiResponseHandler.Listener<EmptyResponse> {
                    // Success cleanup depends on whether this was a prefetched or a live batch.
                    override fun onSuccess(responseBody: EmptyResponse) {
                        handleEventsResponse(prefetched, batchFile, retryFiles)
                    }

                    // On failure no files are deleted, so a live batch stays on disk.
                    override fun onFailure() {
                        handleEventsFailure(prefetched)
                    }
                })
        )
    }

    private fun handleEventsResponse(
            prefetched: Boolean,
            batchFile: File?,
            retryFiles: Array<File>?
    ) {
        // A prefetched upload deletes the batch file and reports to the cache. A live upload
        // deletes the batch file, or the retry files when there is no batch file, and does not
        // report.
        if (prefetched) {
            batchFile?.let(FileUtils::deleteFile)
            cacheHandler.analyticsDataUploaded()
        } else {
            Logger.debug(-1, TAG, "Upload events batch response batchPath=[$batchFile]")
            if (batchFile != null) {
                FileUtils.deleteFile(batchFile)
            } else {
                FileUtils.deleteFiles(retryFiles)
            }
        }
    }

    private fun handleEventsFailure(prefetched: Boolean) {
        Logger.warn(-1, TAG, "Upload events batch rest call failed -> fallback")
        if (prefetched) cacheHandler.uploadError()
    }

    @Throws(MissingIdException::class)
    private fun buildEventsBundle(eventsRequest: EventsRequest, prefetched: Boolean, recordingOrder: String): EventsBatchBundle {
        // Unlike the recording path, the session and recording are looked up without a session
        // name.
        val sessionResponse = getSession(prefetched)
        val recordingResponse = getRecording(prefetched, recordingOrder)

        if (sessionResponse == null || recordingResponse == null) {
            throw MissingIdException()
        }

        val url = UrlBuilder.getEventsUrl(sessionResponse.analytics!!.writerHost)

        // A missing rid, sid or vid throws MissingIdException. A missing API key is sent as an
        // empty string.
        val queries = listOf<Query>(
                Query("rid", recordingResponse.rid ?: throw MissingIdException()),
                Query("sid", recordingResponse.sid ?: throw MissingIdException()),
                Query("vid", sessionResponse.vid ?: throw MissingIdException()),
                Query("key", Prefs.getApiKey().orEmpty()),
                Query("group", sessionResponse.options.storeGroup)
        )

        return EventsBatchBundle(
                url = url,
                events = eventsRequest.events,
                queries = queries
        )
    }

    /**
     * Deletion errors are ignored so that analyticsDataUploaded is always reached.
     */
    private fun deleteBatchFile(batchFile: File?) {
        //clean trash from disk if needed
        try {
            batchFile?.let(FileUtils::deleteFile)
        } catch (ignored: Exception) {
        }
        cacheHandler.analyticsDataUploaded()
    }

    /**
     * Network settings come from Prefs and Wi-Fi state from NetworkUtils.
     */
    private fun isUploadBlocked(prefetched: Boolean): Boolean {
        val networkEndpointRequirement = Prefs.getNetworkSettings()
        // Absent settings count as mobile data not allowed. Example: settings null and Wi-Fi off
        // gives true. mobileData true gives false whether or not Wi-Fi is on.
        return if ((networkEndpointRequirement == null || !networkEndpointRequirement.mobileData) && !NetworkUtils.isWifiConnected()) {
            Logger.debug(-1, TAG, "Cannot upload recording data -> no WIFI && mobile not allowed")
            // Only a prefetched upload reports the block to the cache as an upload error.
            if (prefetched) cacheHandler.uploadError()
            true
        } else {
            false
        }
    }

    /**
     * This holds the events URL, the events taken from the request, and the query parameters.
     */
    data class EventsBatchBundle(
            val url: String,
            val events: List<Event>,
            val queries: List<Query>
    )

    /**
     * This holds the recording URL, the multipart parts in send order, and the query parameters.
     */
    data class RecordingDataBundle(
            val url: String,
            val parts: List<MultipartPart>,
            val queries: List<Query>
    )

    /**
     * This sealed base covers the build failures this class throws itself.
     */
    sealed class UploadException : Exception()

    class MissingRecordingException : UploadException()

    class InvalidDurationException : UploadException()

    class MissingIdException : UploadException()
}
