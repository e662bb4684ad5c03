/*
 * A request carrying a string body. Its content-type code defaults to 0 unless the caller passes
 * another. Instances come only from the factories, which set hasUrlSuffix to true for a suffix and
 * false for a full URL.
 */
package com.cyvazo.sdk.smartlook.request.model

import com.cyvazo.sdk.smartlook.request.Header
import com.cyvazo.sdk.smartlook.request.Query

class StringRequest private constructor(
    url: String,
    private val body: String,
    contentType: Int = 0,
    queries: List<Query>? = null,
    headers: List<Header>? = null,
    hasUrlSuffix: Boolean
) : Request(
    url = url,
    contentType = contentType,
    queries = queries,
    headers = headers,
    hasUrlSuffix = hasUrlSuffix
) {
    fun getBody(): String = body

    companion object {
        /**
         * Stores urlSuffix in the url field and sets hasUrlSuffix to true. Content type, queries
         * and headers are optional.
         */
        fun createWithUrlSuffix(
            urlSuffix: String,
            body: String,
            contentType: Int = 0,
            queries: List<Query>? = null,
            headers: List<Header>? = null
        ) = StringRequest(urlSuffix, body, contentType, queries, headers, true)

        /**
         * Takes a full url and sets hasUrlSuffix to false. The other arguments are the same as in
         * createWithUrlSuffix.
         */
        fun createWithUrl(
            url: String,
            body: String,
            contentType: Int = 0,
            queries: List<Query>? = null,
            headers: List<Header>? = null
        ) = StringRequest(url, body, contentType, queries, headers, false)
    }
}
