/*
 * Read-only base for outgoing requests. It holds the url text, an integer content-type code, and
 * optional queries and headers. A flag records whether url is a suffix or a full address.
 */
package com.cyvazo.sdk.smartlook.request.model

import com.cyvazo.sdk.smartlook.request.Header
import com.cyvazo.sdk.smartlook.request.Query

/**
 * Queries and headers default to null rather than empty lists, so readers of the getters must
 * handle null.
 */
abstract class Request(
    private val url: String,
    private val contentType: Int = 0,
    private val queries: List<Query>? = null,
    private val headers: List<Header>? = null,
    private val hasUrlSuffix: Boolean
) {
    fun getUrl(): String = url
    fun getContentType(): Int = contentType
    fun getQueries(): List<Query>? = queries
    fun getHeaders(): List<Header>? = headers
    fun hasUrlSuffix() = hasUrlSuffix
}
