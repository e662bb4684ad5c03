/*
 * Returns a new random UUID as its 36-character string.
 */
package com.cyvazo.sdk.smartlook.util

import java.util.UUID

internal object IdGenerator {

    fun generate(): String = UUID.randomUUID().toString()
}
