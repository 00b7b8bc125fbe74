package io.adrop.ads.calleNix

import io.adrop.ads.model.AdropErrorCode

/**
 * Every callback passes the AdropCalleNix that raised it, so one listener can serve several ads.
 */
interface AdropCalleNixListener {
    fun onAdReceived(ad: AdropCalleNix)
    fun onAdFailedToReceive(ad: AdropCalleNix, errorCode: AdropErrorCode)
    fun onAdImpression(ad: AdropCalleNix)
    fun onAdClicked(ad: AdropCalleNix)
    fun onAdDidPresentFullScreen(ad: AdropCalleNix)
    fun onAdDidDismissFullScreen(ad: AdropCalleNix)
    fun onAdFailedToShowFullScreen(ad: AdropCalleNix, errorCode: AdropErrorCode)
}
