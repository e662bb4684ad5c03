package com.cyvazo.sdk.smartlook.request

/**
 * Holds the status code and a body that may be null.
 */
class Response(private val responseCode: Int, private val body: String?) {
    fun getResponseCode() = responseCode
    fun getBody() = body
}
