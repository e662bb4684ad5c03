/*
 * Abstract base giving subclasses a mutable ok flag that starts false.
 */
package com.cyvazo.sdk.smartlook.network.model

internal abstract class StatusHolder {
    var ok = false
}
