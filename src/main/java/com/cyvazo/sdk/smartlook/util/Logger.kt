package com.cyvazo.sdk.smartlook.util

import android.util.Log
import java.io.File

/**
 * The SDK's one log: log and warn always write, debug writes only for the aspects switched on by
 * setDebugAspects (-1 is the general aspect).
 */
internal object Logger {

    /**
     * Replaced whole by setDebugAspects; empty until then, so debug writes nothing.
     */
    private var debugAspects: List<Int> = emptyList()

    /**
     * The aspect does not filter log or warn.
     */
    @JvmStatic
    fun log(aspect: Int, tag: String, message: String) {
        Log.i(tag, message)
    }

    @JvmStatic
    fun log(aspect: Int, tag: String, exception: Exception) {
        Log.w(tag, exception)
    }

    @JvmStatic
    fun warn(aspect: Int, tag: String, message: String) {
        Log.w(tag, message)
    }

    @JvmStatic
    fun debug(aspect: Int, tag: String, message: String) {
        if (aspect in debugAspects) {
            Log.d(tag, message)
        }
    }

    fun logList(aspect: Int, tag: String, files: List<File>, format: String) {
        // The joined paths fill one %s; e.g. "sent %s" with a and b gives "sent a, b".
        debug(aspect, tag, String.format(format, files.joinToString { it.path }))
    }

    fun setDebugAspects(aspects: List<Int>) {
        debugAspects = aspects
    }
}
