package com.cyvazo.sdk.smartlook.analytics.video.config

import com.cyvazo.sdk.smartlook.network.model.CheckResponse

/**
 * The capture settings: the frame rate given at setup wins over the server's, which wins over the
 * default.
 */
internal object VideoConfig {

    private const val DEFAULT_FRAME_RATE = 2

    private var frameRate: Int? = null

    var options: CheckResponse.SDKOptions? = null

    /**
     * Null hands the choice back to the server's options or the default.
     */
    fun setFrameRate(frameRate: Int?) {
        this.frameRate = frameRate
    }

    /**
     * With no setup rate and no options, frames come every 1000 / 2 = 500 ms.
     */
    fun getFrameRate(): Int = frameRate ?: options?.mobileFramerate ?: DEFAULT_FRAME_RATE
}
