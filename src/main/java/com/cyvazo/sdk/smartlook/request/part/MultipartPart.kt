package com.cyvazo.sdk.smartlook.request.part

import java.io.File

/**
 * One named part of a multipart body: either text or a file.
 */
abstract class MultipartPart(private val name: String) {
    fun getName() = name

    abstract fun getStringValue(): String?
    abstract fun getFileName(): String?
    abstract fun getFile(): File?
    abstract fun getSize(): Long
    /**
     * isText and isFile tell which kind of part this is.
     */
    abstract fun isText(): Boolean
    abstract fun isFile(): Boolean
}
