package com.cyvazo.sdk.smartlook.analytics.data.model

/**
 * The view a touch landed on: its selector path, its name and the activity it is in.
 */
internal data class SelectorData(
    val id: String,
    val activityName: String?,
    val viewName: String?,
    val duration: Long,
    val selectorName: String
)
