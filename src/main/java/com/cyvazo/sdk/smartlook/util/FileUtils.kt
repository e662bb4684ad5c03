package com.cyvazo.sdk.smartlook.util

import com.cyvazo.sdk.smartlook.analytics.event.Event
import com.cyvazo.sdk.smartlook.network.model.CheckResponse
import com.cyvazo.sdk.smartlook.network.model.InitResponse
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File

/**
 * The SDK's files, one folder a session under the app's cache:
 * `<session>/check.json`, `init/<record order>`, `video/<record order>/` (frames being recorded),
 * `records/<record order>/` (the merged video with its record and duration files),
 * `analytics/<key>/` and `backup/<key>/` (event batches).
 *
 * With `create` true the folder (or the file's folder) is made; the second flag of the folder
 * getters marks a lookup for listing and gives the same path.
 */
internal object FileUtils {

    /**
     * Half-written files carry this suffix until renamed; clearCache deletes them and readEvents
     * skips them.
     */
    private const val TEMP_SUFFIX = ".tmp"

    @JvmStatic
    fun cacheDir() = File(DeviceInfo.application.cacheDir, "smartlook")

    /**
     * Drops the half-written files an interrupted save left; cached sessions stay for upload.
     */
    fun clearCache() {
        // Collected into a list before deleting, so the walk does not run over files it has just
        // removed.
        cacheDir().walk().filter { it.name.endsWith(TEMP_SUFFIX) }.toList().forEach { it.delete() }
    }

    /**
     * Joins the names under cacheDir; e.g. ("s1", "video") gives smartlook/s1/video. With create,
     * every missing folder on the way is made.
     */
    private fun dir(create: Boolean, vararg path: String) =
        path.fold(cacheDir()) { parent, name -> File(parent, name) }.also { if (create) it.mkdirs() }

    /**
     * The last name is the file; only the folders before it are made, never the file itself.
     */
    private fun file(create: Boolean, vararg path: String) =
        dir(create, *path.copyOfRange(0, path.size - 1)).let { File(it, path.last()) }

    @JvmStatic
    fun getSessionDir(create: Boolean, listing: Boolean, sessionName: String) = dir(create, sessionName)

    @JvmStatic
    fun getCheckFilePath(create: Boolean, sessionName: String) = file(create, sessionName, "check.json").path

    @JvmStatic
    fun getInitDir(create: Boolean, listing: Boolean, sessionName: String) = dir(create, sessionName, "init")

    @JvmStatic
    fun getInitFilePath(create: Boolean, sessionName: String, key: String) = file(create, sessionName, "init", key).path

    @JvmStatic
    fun getVideoDir(create: Boolean, listing: Boolean, sessionName: String) = dir(create, sessionName, "video")

    fun getVideoDir(create: Boolean, listing: Boolean, sessionName: String, recordingOrder: String) =
        dir(create, sessionName, "video", recordingOrder)

    fun getRecordsDir(create: Boolean, listing: Boolean, sessionName: String) = dir(create, sessionName, "records")

    /**
     * The same folder that holds getRecordFile and getDurationFile.
     */
    fun getEventsPath(create: Boolean, listing: Boolean, sessionName: String, recordingOrder: String) =
        dir(create, sessionName, "records", recordingOrder)

    fun getRecordFile(create: Boolean, sessionName: String, recordingOrder: String) =
        file(create, sessionName, "records", recordingOrder, "record.json")

    fun getDurationFile(create: Boolean, sessionName: String, recordingOrder: String) =
        file(create, sessionName, "records", recordingOrder, "duration.txt")

    fun getVideoFile(create: Boolean, sessionName: String, recordingOrder: String) =
        file(create, sessionName, "records", recordingOrder, "video.mjpeg")

    @JvmStatic
    fun getMergedVideoPath(create: Boolean, sessionName: String, videoName: String) =
        getVideoFile(create, sessionName, videoName).path

    @JvmStatic
    fun getAnalyticsDir(create: Boolean, listing: Boolean, sessionName: String) = dir(create, sessionName, "analytics")

    @JvmStatic
    fun getAnalyticsDir(create: Boolean, listing: Boolean, sessionName: String, name: String) =
        dir(create, sessionName, "analytics", name)

    fun backupAnalyticsDir(create: Boolean, listing: Boolean, sessionName: String) = dir(create, sessionName, "backup")

    fun backupAnalyticsDir(create: Boolean, listing: Boolean, sessionName: String, name: String) =
        dir(create, sessionName, "backup", name)

    /**
     * A new batch file in the session's folder for the key.
     */
    fun analyticsFile(create: Boolean, sessionName: String, key: String) =
        file(create, sessionName, "analytics", key, "${System.nanoTime()}.json")

    /**
     * Named by System.nanoTime; readEvents reads a folder's batches in name order.
     */
    fun backupAnalyticsFile(create: Boolean, sessionName: String, key: String) =
        file(create, sessionName, "backup", key, "${System.nanoTime()}.json")

    @JvmStatic
    fun hasFiles(folder: File) = folder.walk().any { it.isFile }

    @JvmStatic
    fun exists(path: String) = File(path).exists()

    @JvmStatic
    fun deleteFile(file: File) {
        // Recursive, so a session or record folder goes with everything in it.
        file.deleteRecursively()
    }

    fun deleteFiles(files: Array<File>?) {
        // A null array, as listFiles gives for a path that is not a folder, deletes nothing.
        files?.forEach(::deleteFile)
    }

    /**
     * Null for a missing path or a folder.
     */
    fun readFile(file: File): String? = if (file.isFile) file.readText() else null

    /**
     * Written beside the target and renamed, so a reader never sees half a file.
     */
    private fun write(file: File, text: String) {
        // Made here as well, so a write works even when the folder was not created up front.
        file.parentFile?.mkdirs()
        val temp = File(file.path + TEMP_SUFFIX)
        temp.writeText(text)
        // On the same filesystem the rename swaps the whole file in at once.
        temp.renameTo(file)
    }

    @JvmStatic
    fun saveToFile(json: JSONObject, path: String) = write(File(path), json.toString())

    /**
     * Reads a saved check or init response; a missing or unreadable file gives null.
     */
    @JvmStatic
    fun loadObject(path: String, clazz: Class<*>): Any? {
        val text = readFile(File(path)) ?: return null
        return try {
            when (clazz) {
                CheckResponse::class.java -> CheckResponse.fromJson(text)
                InitResponse::class.java -> InitResponse.fromJson(text)
                else -> null
            }
        } catch (e: JSONException) {
            // Malformed JSON is treated like a missing file.
            null
        }
    }

    fun saveEvents(file: File, events: ArrayList<Event>) =
        write(file, JSONArray(events.map { it.toJson() }).toString())

    /**
     * The events of one batch file, or of every batch file in a folder.
     */
    @JvmStatic
    fun readEvents(file: File): ArrayList<Event> {
        // listFiles is non-null here because the path is a folder; only finished batch files are
        // read, sorted by name.
        val files = if (file.isDirectory) file.listFiles()!!.filter { it.isFile && !it.name.endsWith(TEMP_SUFFIX) }.sortedBy { it.name } else listOf(file)
        // A file that vanished since listing gives no text and is skipped; a batch that fails to
        // parse throws.
        return ArrayList(files.mapNotNull { readFile(it) }.flatMap { Event.fromJsonArray(JSONArray(it)) })
    }
}
