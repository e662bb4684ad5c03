/*
 * Describes a multipart request as a list of parts plus the common Request fields, with
 * contentType fixed at 1. StringRequest defaults to 0 instead. The private constructor means
 * instances come only from the two factories. These differ only in the hasUrlSuffix flag passed
 * along with the url text.
 */
package com.cyvazo.sdk.smartlook.request.model

import com.cyvazo.sdk.smartlook.request.Header
import com.cyvazo.sdk.smartlook.request.Query
import com.cyvazo.sdk.smartlook.request.part.MultipartPart

class MultipartRequest private constructor(
    url: String,
    private val parts: List<MultipartPart>,
    queries: List<Query>? = null,
    headers: List<Header>? = null,
    hasUrlSuffix: Boolean
) : Request(
    url = url,
    contentType = 1,
    queries = queries,
    headers = headers,
    hasUrlSuffix = hasUrlSuffix
) {
    /**
     * Returns the list given at construction.
     */
    fun getParts(): List<MultipartPart> = parts

    companion object {
        /**
         * Stores urlSuffix in the url field and sets hasUrlSuffix to true.
         */
        fun createWithUrlSuffix(
            urlSuffix: String,
            parts: List<MultipartPart>,
            queries: List<Query>? = null,
            headers: List<Header>? = null
        ) = MultipartRequest(urlSuffix, parts, queries, headers, true)

        /**
         * Stores a complete url and sets hasUrlSuffix to false.
         */
        fun createWithUrl(
            url: String,
            parts: List<MultipartPart>,
            queries: List<Query>? = null,
            headers: List<Header>? = null
        ) = MultipartRequest(url, parts, queries, headers, false)
    }
}
