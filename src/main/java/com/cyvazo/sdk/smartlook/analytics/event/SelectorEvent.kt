/*
 * Records an interaction with a selected view, copying id, screen, view name and duration from the
 * selector data.
 */
package com.cyvazo.sdk.smartlook.analytics.event

import com.cyvazo.sdk.smartlook.analytics.data.model.SelectorData
import com.cyvazo.sdk.smartlook.di.ServiceLocator
import org.json.JSONObject

internal class SelectorEvent(type: String, selector: SelectorData, properties: JSONObject?) :
    Event("Selector", properties) {

    init {
        this.type = type
        id = selector.id
        screenName = selector.activityName
        value = selector.viewName
        duration = selector.duration

        // Elements are the last path segment of the selector name, then view name and screen name,
        // with empty strings for nulls; "a/b/Btn" gives "Btn".
        elements.apply {
            add(selector.selectorName.split("/").last())
            add(value ?: "")
            add(screenName ?: "")
        }

        time = System.currentTimeMillis() - ServiceLocator.sessionHandler.getSessionStartTime()
    }

}
