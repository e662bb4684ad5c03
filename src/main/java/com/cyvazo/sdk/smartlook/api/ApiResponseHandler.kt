/*
 * Reduces a RecordApi Callback result to exactly one Listener call: success with the body, or
 * failure with no detail.
 */
package com.cyvazo.sdk.smartlook.api

import com.cyvazo.sdk.smartlook.network.model.StatusHolder

internal class ApiResponseHandler<T: StatusHolder>(private val listener: Listener<T>) : RecordApi.Callback<T> {

    override fun onResponse(responseCode: Int, body: T?) {
        // Any other code, such as 201, counts as failure, as does a null body or one whose ok is
        // false.
        if (responseCode == 200 && body != null && body.ok) {
            listener.onSuccess(body)
        } else {
            listener.onFailure()
        }
    }

    override fun onError(exception: Exception) {
        listener.onFailure()
    }

    interface Listener<T> {
        fun onSuccess(responseBody: T)
        fun onFailure()
    }
}
