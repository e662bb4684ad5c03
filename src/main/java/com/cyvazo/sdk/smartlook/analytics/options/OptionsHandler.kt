package com.cyvazo.sdk.smartlook.analytics.options

import com.cyvazo.sdk.smartlook.analytics.video.config.VideoConfig
import com.cyvazo.sdk.smartlook.network.model.CheckResponse

/**
 * Applies the recording options the server's check sends.
 */
internal object OptionsHandler {

    /**
     * The options are replaced whole. A frame rate given at setup still overrides theirs.
     */
    fun applyOptions(options: CheckResponse.SDKOptions) {
        VideoConfig.options = options
    }
}
