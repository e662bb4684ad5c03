package com.cyvazo.sdk.smartlook.analytics.orientation

import android.graphics.Bitmap
import android.view.ViewGroup
import com.cyvazo.sdk.smartlook.analytics.jank.JankTracker
import com.cyvazo.sdk.smartlook.analytics.video.config.VideoConfig
import com.cyvazo.sdk.smartlook.di.ServiceLocator
import com.cyvazo.sdk.smartlook.util.FileUtils
import org.json.JSONObject
import java.io.File

/**
 * Keeps a session's frames and makes the video the upload sends. No video encoder works here, so
 * the video is the plainest form that carries the frames: the JPEG frames one after another
 * (Motion JPEG). A session records under record order "0"; each frame is named by its time.
 */
internal class VideoCaptureHandler {

    fun captureFrame(sessionName: String, root: ViewGroup) {
        // No frame is taken from a window not yet laid out.
        if (root.width == 0 || root.height == 0) return
        val frame = ServiceLocator.screenshotHandler.takeFrame(root)
        // The name is the capture time in milliseconds, which mergeVideo parses to order and time
        // frames. Two frames in the same millisecond share a name, and the later replaces the
        // earlier.
        val file = File(FileUtils.getVideoDir(true, false, sessionName, RECORD_ORDER), "${System.currentTimeMillis()}$FRAME_SUFFIX")
        file.outputStream().use { frame.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }
    }

    fun dropFrames(sessionName: String) {
        FileUtils.deleteFile(FileUtils.getVideoDir(false, false, sessionName, RECORD_ORDER))
    }

    /**
     * Joins a recording's frames into its video, with the record file (start and duration) and
     * the duration file; a cached session then goes on with its upload.
     */
    fun mergeVideo(sessionName: String, fromCache: Boolean, videoIndex: Int) {
        val order = videoIndex.toString()
        val frames = FileUtils.getVideoDir(false, false, sessionName, order)
            .listFiles { file -> file.name.endsWith(FRAME_SUFFIX) }.orEmpty()
            .sortedBy { it.name.removeSuffix(FRAME_SUFFIX).toLong() }
        if (frames.isNotEmpty()) {
            FileUtils.getVideoFile(true, sessionName, order).outputStream().use { video ->
                frames.forEach { video.write(it.readBytes()) }
            }
            val start = frames.first().name.removeSuffix(FRAME_SUFFIX).toLong()
            // Last frame time minus first, plus one frame interval: frames at 1000 and 3000 at 2
            // fps give 3000 - 1000 + 500 = 2500.
            val duration = frames.last().name.removeSuffix(FRAME_SUFFIX).toLong() - start + 1000L / VideoConfig.getFrameRate()
            val record = JSONObject().put("session_start", start).put("session_duration", duration)
            if (!fromCache) {
                // Jank stats exist only for the live session, so merges from the cache go without
                // them.
                record.put("frameStats", JankTracker.takeSnapshot().toString())
            }
            FileUtils.saveToFile(record, FileUtils.getRecordFile(true, sessionName, order).path)
            FileUtils.getDurationFile(true, sessionName, order).writeText(duration.toString())
        }
        // Runs even with no frames, so cache processing always hears the outcome.
        if (fromCache) {
            ServiceLocator.cacheHandler.processCacheResult(frames.isNotEmpty())
        }
    }

    /**
     * Closes a session's recordings: each is merged and, with upload asked for, sent now, unless
     * the session ended in a crash, which leaves it for the next launch.
     */
    fun archiveVideos(isCrash: Boolean, sessionId: String, upload: Boolean) {
        // Each entry's name is taken as a record order. A name that is not a number makes toInt
        // throw.
        FileUtils.getVideoDir(false, false, sessionId).listFiles().orEmpty().forEach { video ->
            mergeVideo(sessionId, false, video.name.toInt())
            // A crashed session is still merged, so its video is ready for the next launch.
            if (upload && !isCrash) {
                ServiceLocator.uploadApiHandler.uploadRecording(sessionId, false, video.name)
            }
        }
    }

    companion object {
        private const val RECORD_ORDER = "0"
        private const val FRAME_SUFFIX = ".jpg"
        /**
         * JPEG quality on the 0 to 100 scale.
         */
        private const val JPEG_QUALITY = 70
    }
}
