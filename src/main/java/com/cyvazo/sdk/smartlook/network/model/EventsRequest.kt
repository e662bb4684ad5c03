package com.cyvazo.sdk.smartlook.network.model

import com.cyvazo.sdk.smartlook.analytics.event.Event2

/**
 * Wraps the events sent in a single upload batch.
 */
internal data class EventsRequest(var events: ArrayList<Event2>)
