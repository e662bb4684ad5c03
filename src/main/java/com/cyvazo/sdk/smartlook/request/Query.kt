/*
 * A query name and value. The numeric constructors store the number's toString text, so
 * Query("page", 2) holds "2".
 */
package com.cyvazo.sdk.smartlook.request

data class Query(val name: String, val value: String) {
    constructor(name: String, value: Int) : this(name, value.toString())
    constructor(name: String, value: Long) : this(name, value.toString())
    constructor(name: String, value: Float) : this(name, value.toString())
}
