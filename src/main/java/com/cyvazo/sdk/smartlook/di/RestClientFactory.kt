/*
 * Builds the shared HTTP client, JSON converter and API handler on first request, then returns
 * that same instance every time.
 */
package com.cyvazo.sdk.smartlook.di

import com.cyvazo.sdk.smartlook.api.RecordApi
import com.cyvazo.sdk.smartlook.api.client.HttpClient
import com.cyvazo.sdk.smartlook.json.JsonConversionHandler

/**
 * One transport, converter and API for the whole SDK.
 */
internal object RestClientFactory {

    /**
     * lazy is synchronized by default, so concurrent first calls still build one instance.
     */
    private val httpClient by lazy { HttpClient() }
    private val jsonConversionHandler by lazy { JsonConversionHandler() }
    private val restHandler by lazy { RecordApi() }

    fun provideHttpClient() = httpClient

    fun provideJsonConversionHandler() = jsonConversionHandler

    fun provideRestHandler() = restHandler
}
