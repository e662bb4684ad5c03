/*
 * Turns the SDK's request models into OkHttp POST calls and hands each outcome to a
 * ResponseCallback. send builds the URL from the configured host plus a suffix, or takes the
 * request's own URL. It then picks a JSON or multipart body by request type, copies the headers
 * and enqueues the call on OkHttp's threads. Both outcomes are posted to the main looper, so
 * callbacks never run on the network thread.
 */
package com.cyvazo.sdk.smartlook.api.client

import android.os.Handler
import android.os.Looper
import com.cyvazo.sdk.smartlook.di.Recorder
import com.cyvazo.sdk.smartlook.request.Response
import com.cyvazo.sdk.smartlook.request.model.MultipartRequest
import com.cyvazo.sdk.smartlook.request.model.Request
import com.cyvazo.sdk.smartlook.request.model.StringRequest
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import java.io.IOException

/**
 * Sends every request as a POST: a suffix URL against the configured server, queries appended,
 * a JSON body or a multipart one. Answers come back on the main thread, where the callers'
 * handlers live.
 */
internal class HttpClient {

    /**
     * onError also receives any exception thrown by onResponse itself.
     */
    interface ResponseCallback {
        fun onResponse(response: Response)
        fun onError(exception: Exception)
    }

    /**
     * One client serves every send, so all calls share its connection pool and dispatcher.
     */
    private val client = OkHttpClient()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun send(request: Request, callback: ResponseCallback) {
        val base = if (request.hasUrlSuffix()) Recorder.serverConfig.getHost() + request.getUrl() else request.getUrl()
        val url = HttpUrl.get(base).newBuilder().apply {
            request.getQueries()?.forEach { addQueryParameter(it.name, it.value) }
        }.build()
        // Any request other than a StringRequest must be a MultipartRequest, or the cast throws.
        val body = when (request) {
            is StringRequest -> RequestBody.create(MediaType.get("application/json; charset=utf-8"), request.getBody())
            else -> MultipartBody.Builder().setType(MultipartBody.FORM).apply {
                (request as MultipartRequest).getParts().forEach { part ->
                    if (part.isFile()) {
                        // A part whose isFile is true must return a file, streamed as
                        // octet-stream.
                        addFormDataPart(part.getName(), part.getFileName(), RequestBody.create(MediaType.get("application/octet-stream"), part.getFile()!!))
                    } else {
                        // A text part needs a non-null string value.
                        addFormDataPart(part.getName(), part.getStringValue()!!)
                    }
                }
            }.build()
        }
        val builder = okhttp3.Request.Builder().url(url).post(body)
        // header replaces an earlier value of the same name, so a repeated name keeps its last
        // value.
        request.getHeaders()?.forEach { builder.header(it.name, it.value) }

        client.newCall(builder.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { callback.onError(e) }
            }

            override fun onResponse(call: Call, response: okhttp3.Response) {
                // The body is read to a string here, on OkHttp's thread, before posting; no body
                // gives null.
                val result = Response(response.code(), response.body()?.string())
                mainHandler.post {
                    // An answer the callback cannot read counts as a failed call.
                    try {
                        callback.onResponse(result)
                    } catch (e: Exception) {
                        callback.onError(e)
                    }
                }
            }
        })
    }
}
