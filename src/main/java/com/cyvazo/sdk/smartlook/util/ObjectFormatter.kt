/*
 * Describes any value by its own toString result.
 */
package com.cyvazo.sdk.smartlook.util

internal object ObjectFormatter {

    fun describe(value: Any): String = value.toString()
}
