/*
 * Describes one expected JSON key and whether it may be absent.
 */
package com.cyvazo.sdk.smartlook.json

data class JsonName(
        val name: String,
        val nullable: Boolean
)
