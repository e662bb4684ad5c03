package com.cyvazo.sdk.smartlook

/**
 * The SDK instance an app holds (ServiceLocator.obtainSmartlookApi()).
 */
class SmartlookApi : SmartlookBase()
