package io.adrop.ads.nativeAd

import io.adrop.ads.model.AdropErrorCode

/**
 * Every callback passes the AdropNativeAd that raised it, so one listener can serve several ads.
 */
interface AdropNativeAdListener {
    fun onAdReceived(ad: AdropNativeAd)
    fun onAdClick(ad: AdropNativeAd)
    fun onAdFailedToReceive(ad: AdropNativeAd, errorCode: AdropErrorCode)
}
