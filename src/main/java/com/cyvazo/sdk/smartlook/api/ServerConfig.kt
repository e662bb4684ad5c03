package com.cyvazo.sdk.smartlook.api

/**
 * Which recording server the SDK talks to: type 0 is the default one, type 1 the beta one (for
 * "beta_" keys). Each one's base URL is a setting, the system property `smartlook.server` or
 * `smartlook.server.beta`, and points at this machine unless set.
 */
class ServerConfig(val type: Int) {

    /**
     * Read on every call, so a property set later changes the host from then on.
     */
    fun getHost(): String =
        System.getProperty(if (type == 1) "smartlook.server.beta" else "smartlook.server") ?: "http://localhost:8091/"
}
