/*
 * A Header whose name is always Content-Type and whose value the caller supplies.
 */
package com.cyvazo.sdk.smartlook.request

class ContentTypeHeader(value: String) : Header("Content-Type", value)
