/*
 * A multipart part backed by a File. It reports itself as a file rather than text and has no
 * string value.
 */
package com.cyvazo.sdk.smartlook.request.part

import java.io.File

class FilePart(
    name: String,
    private val body: File
) : MultipartPart(
    name = name
) {
    fun getFileContent() = body

    override fun getStringValue(): String? = null
    override fun getFileName(): String? = body.name
    override fun getFile(): File? = body
    /**
     * Reads the file length at each call, so it shows the current size. It is 0 for a missing
     * file.
     */
    override fun getSize(): Long = body.length()
    override fun isText(): Boolean = false
    override fun isFile(): Boolean = true
}
