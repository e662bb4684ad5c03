package com.cyvazo.sdk.smartlook.util

/**
 * This build is the native app platform; a feature runs only where its platform list names it.
 */
object FeatureGate {

    private const val PLATFORM = "nativeapp"

    /**
     * An exact, case-sensitive match; an empty list leaves the feature off.
     */
    fun isEnabled(platforms: List<String>): Boolean = PLATFORM in platforms
}
