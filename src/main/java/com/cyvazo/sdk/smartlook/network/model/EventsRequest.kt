/*
 * Holds a mutable list of Event objects as one request payload.
 */
package com.cyvazo.sdk.smartlook.network.model

import com.cyvazo.sdk.smartlook.analytics.event.Event

internal data class EventsRequest(var events: ArrayList<Event>)
