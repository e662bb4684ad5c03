/*
 * A multipart part holding text. It reports itself as text, with no file or file name.
 */
package com.cyvazo.sdk.smartlook.request.part

import java.io.File

class StringPart(
    name: String,
    private val body: String
) : MultipartPart(
    name = name
) {
    fun getBody() = body

    override fun getStringValue(): String? = body
    override fun getFileName(): String? = null
    override fun getFile(): File? = null
    /**
     * Counts UTF-16 chars, not encoded bytes: "é" gives 1 though UTF-8 uses 2 bytes.
     */
    override fun getSize(): Long = body.length.toLong()
    override fun isText(): Boolean = true
    override fun isFile(): Boolean = false
}
