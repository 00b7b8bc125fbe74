package io.adrop.ads.interstitial

import io.adrop.ads.model.AdropErrorCode

/**
 * Every callback passes the AdropInterstitialAd that raised it, so one listener can serve several ads.
 */
interface AdropInterstitialAdListener {
    fun onAdReceived(ad: AdropInterstitialAd)
    fun onAdFailedToReceive(ad: AdropInterstitialAd, errorCode: AdropErrorCode)
    fun onAdImpression(ad: AdropInterstitialAd)
    fun onAdClicked(ad: AdropInterstitialAd)
    fun onAdDidPresentFullScreen(ad: AdropInterstitialAd)
    fun onAdDidDismissFullScreen(ad: AdropInterstitialAd)
    fun onAdFailedToShowFullScreen(ad: AdropInterstitialAd, errorCode: AdropErrorCode)
}
