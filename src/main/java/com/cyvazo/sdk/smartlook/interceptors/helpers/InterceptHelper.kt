/*
 * Times each HTTP call passing through an app's OkHttp chain and reports it to a
 * NetworkRequestTracker as a success or an error. intercept notes the start time, lets the call
 * proceed, then wraps request and response in a parser the tracker reads URL, method and status
 * from.
 */
package com.cyvazo.sdk.smartlook.interceptors.helpers

import com.cyvazo.sdk.smartlook.interceptors.network.NetworkRequestTracker
import com.cyvazo.sdk.smartlook.interceptors.parser.RequestParser
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * An OkHttp interceptor an app adds to its client: every call it passes becomes a request event.
 */
internal class InterceptHelper : Interceptor {

    private val tracker = NetworkRequestTracker()

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val startTime = System.currentTimeMillis()
        // An IOException is reported with no response, then rethrown so the app sees its failure
        // unchanged.
        val response = try {
            chain.proceed(request)
        } catch (e: IOException) {
            tracker.trackError(startTime, System.currentTimeMillis(), OkHttpRequestParser(request, null))
            throw e
        }
        // Any response counts as success here, whatever its status code.
        tracker.trackSuccess(startTime, System.currentTimeMillis(), OkHttpRequestParser(request, response))
        return response
    }

    private class OkHttpRequestParser(private val request: Request, private val response: Response?) : RequestParser {
        override fun getUrl() = request.url().toString()
        override fun getMethod() = request.method()
        /**
         * -1 marks a call that got no response.
         */
        override fun getStatusCode() = response?.code() ?: -1
    }
}
