/*
 * Builds each recording endpoint request and sends it through a single, lazily created HttpClient,
 * then routes the outcome back through a per-endpoint adapter. Check, init, identify and update
 * serialize their payload to JSON and address it by a fixed path suffix, events go to a
 * caller-supplied URL, and uploads go out as multipart. The adapters pass the status code through
 * and leave judging success to the Callback implementation, such as ApiResponseHandler.
 */
package com.cyvazo.sdk.smartlook.api

import com.cyvazo.sdk.smartlook.analytics.event.Event
import com.cyvazo.sdk.smartlook.api.client.HttpClient
import com.cyvazo.sdk.smartlook.request.Query
import com.cyvazo.sdk.smartlook.request.Response
import com.cyvazo.sdk.smartlook.request.model.MultipartRequest
import com.cyvazo.sdk.smartlook.request.model.StringRequest
import com.cyvazo.sdk.smartlook.request.part.MultipartPart
import com.cyvazo.sdk.smartlook.network.model.CheckRequest
import com.cyvazo.sdk.smartlook.network.model.CheckResponse
import com.cyvazo.sdk.smartlook.network.model.EmptyResponse
import com.cyvazo.sdk.smartlook.network.model.IdentifyRequest
import com.cyvazo.sdk.smartlook.network.model.InitRequest
import com.cyvazo.sdk.smartlook.network.model.InitResponse
import com.cyvazo.sdk.smartlook.network.model.SessionUpdateRequest
import com.cyvazo.sdk.smartlook.di.RestClientFactory
import com.cyvazo.sdk.smartlook.json.JsonConversionHandler

/**
 * Posts recording API calls, serializing each payload to JSON and adapting HttpClient callbacks
 * into typed Callback results.
 */
internal class RecordApi {

    /**
     * Created on the first send through RestClientFactory, so constructing a RecordApi does no
     * client setup, and every post on this instance shares the same client.
     */
    private val httpClient: HttpClient by lazy {
        RestClientFactory.provideHttpClient()
    }

    private val jsonConversionHandler: JsonConversionHandler by lazy {
        RestClientFactory.provideJsonConversionHandler()
    }

    /**
     * Check, identify and update send no query parameters; only init, upload and events pass
     * queries through to their requests.
     */
    fun postCheck(checkRequest: CheckRequest, callback: Callback<CheckResponse>) {
        val body = jsonConversionHandler.toJson(checkRequest)

        val request = StringRequest.createWithUrlSuffix("rec/check/mobile/", body)

        httpClient.send(request, CheckCallback(callback))
    }

    fun postInit(initRequest: InitRequest, queries: List<Query>, callback: Callback<InitResponse>) {
        val body = jsonConversionHandler.toJson(initRequest)

        val request = StringRequest.createWithUrlSuffix("rec/init/mobile/", body, queries = queries)

        httpClient.send(request, InitCallback(callback))
    }

    fun postIdentify(identifyRequest: IdentifyRequest, callback: Callback<EmptyResponse>) {
        val body = jsonConversionHandler.toJson(identifyRequest)

        val request = StringRequest.createWithUrlSuffix("rec/identify/", body)

        httpClient.send(request, IdentifyCallback(callback))
    }

    fun postUpdate(updateRequest: SessionUpdateRequest, callback: Callback<EmptyResponse>) {
        val body = jsonConversionHandler.toJson(updateRequest)

        val request = StringRequest.createWithUrlSuffix("rec/update/", body)

        httpClient.send(request, UpdateCallback(callback))
    }

    /**
     * The only post that skips JSON: the parts go out as a multipart body to the caller's full
     * URL, and the reply body is never read.
     */
    fun postUploadParts(url: String, parts: List<MultipartPart>, queries: List<Query>, callback: Callback<Void>) {
        val request = MultipartRequest.createWithUrl(url, parts, queries)

        httpClient.send(request, UploadCallback(callback))
    }

    /**
     * The whole list is serialized as a single JSON body and sent to the given URL rather than to
     * a path suffix.
     */
    fun postEvents(url: String, events: List<Event>, queries: List<Query>, callback: Callback<EmptyResponse>) {
        val body = jsonConversionHandler.toJson(events)

        val request = StringRequest.createWithUrl(url, body, queries = queries)

        httpClient.send(request, EventsCallback(callback))
    }

    /**
     * The init, identify, update and events adapters below follow the same shape and differ only
     * in which model parses the body.
     */
    internal class CheckCallback(private val callback: Callback<CheckResponse>) : HttpClient.ResponseCallback {

        override fun onResponse(response: Response) {
            // The parsed body is handed on as it stands; judging the status code and a null body
            // is left to the Callback implementation.
            val checkResponse = CheckResponse.fromJson(response.body)
            callback.onResponse(response.responseCode, checkResponse)
        }

        /**
         * Transport failures reach the caller unchanged, with no response code.
         */
        override fun onError(exception: Exception) {
            callback.onError(exception)
        }
    }

    internal class InitCallback(private val callback: Callback<InitResponse>) : HttpClient.ResponseCallback {

        override fun onResponse(response: Response) {
            val initResponse = InitResponse.fromJson(response.body)
            callback.onResponse(response.responseCode, initResponse)
        }

        override fun onError(exception: Exception) {
            callback.onError(exception)
        }
    }

    /**
     * Identify, update and events replies all share the EmptyResponse model, so they carry no
     * endpoint-specific data.
     */
    internal class IdentifyCallback(private val callback: Callback<EmptyResponse>): HttpClient.ResponseCallback {

        override fun onResponse(response: Response) {
            val identifyResponse = EmptyResponse.fromJson(response.body)
            callback.onResponse(response.responseCode, identifyResponse)
        }

        override fun onError(exception: Exception) {
            callback.onError(exception)
        }
    }

    internal class UpdateCallback(private val callback: Callback<EmptyResponse>): HttpClient.ResponseCallback {

        override fun onResponse(response: Response) {
            val updateResponse = EmptyResponse.fromJson(response.body)
            callback.onResponse(response.responseCode, updateResponse)
        }

        override fun onError(exception: Exception) {
            callback.onError(exception)
        }
    }

    internal class EventsCallback(private val callback: Callback<EmptyResponse>) : HttpClient.ResponseCallback {

        override fun onResponse(response: Response) {
            val eventsResponse = EmptyResponse.fromJson(response.body)
            callback.onResponse(response.responseCode, eventsResponse)
        }

        override fun onError(exception: Exception) {
            callback.onError(exception)
        }
    }

    internal class UploadCallback(private val callback: Callback<Void>) : HttpClient.ResponseCallback {

        override fun onResponse(response: Response) {
            // Because the reply body is dropped, only the status code tells the caller whether the
            // parts were accepted.
            callback.onResponse(response.responseCode, null)
        }

        override fun onError(exception: Exception) {
            callback.onError(exception)
        }
    }

    /**
     * For each request, implementations get either onResponse with the status code and a possibly
     * null body, or onError when the send itself failed; uploads always pass a null body.
     */
    internal interface Callback<T> {
        fun onResponse(responseCode: Int, body: T?)
        fun onError(exception: Exception)
    }
}
