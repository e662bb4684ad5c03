/*
 * Holds the HTTP status code and a response body that may be null.
 */
package com.cyvazo.sdk.smartlook.request

class Response(val responseCode: Int, val body: String?)
