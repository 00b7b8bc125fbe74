package io.adrop.ads.rewardedAd

import io.adrop.ads.model.AdropErrorCode

/**
 * Every callback passes the AdropRewardedAd that raised it, so one listener can serve several ads.
 */
interface AdropRewardedAdListener {
    fun onAdReceived(ad: AdropRewardedAd)
    fun onAdFailedToReceive(ad: AdropRewardedAd, errorCode: AdropErrorCode)
    fun onAdImpression(ad: AdropRewardedAd)
    fun onAdClicked(ad: AdropRewardedAd)
    fun onAdDidPresentFullScreen(ad: AdropRewardedAd)
    fun onAdDidDismissFullScreen(ad: AdropRewardedAd)
    fun onAdFailedToShowFullScreen(ad: AdropRewardedAd, errorCode: AdropErrorCode)
}
