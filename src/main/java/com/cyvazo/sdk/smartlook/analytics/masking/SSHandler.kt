package com.cyvazo.sdk.smartlook.analytics.masking

internal class SSHandler
