package com.cyvazo.sdk.smartlook

/**
 * The SDK instance an app holds (ServiceLocator2.obtainSmartlookApi()).
 */
class SmartlookApi : SmartlookBase()
