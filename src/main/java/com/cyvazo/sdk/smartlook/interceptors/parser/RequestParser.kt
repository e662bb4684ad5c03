package com.cyvazo.sdk.smartlook.interceptors.parser

/**
 * Reads what a tracked HTTP call was: its URL, method and status code.
 */
interface RequestParser {
    fun getUrl(): String
    fun getMethod(): String
    /**
     * The OkHttp parser gives -1 when the call got no response.
     */
    fun getStatusCode(): Int
}
