/*
 * A request header's name and value, set with replacement by HttpClient.
 */
package com.cyvazo.sdk.smartlook.request

open class Header(val name: String, val value: String)
