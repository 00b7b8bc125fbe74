/*
 * Callbacks for AdropSplashAdView events, called from AdropManager's executor through the view's
 * postEvent.
 */
package io.adrop.ads.splash

import io.adrop.ads.model.AdropErrorCode

interface AdropSplashAdViewListener {
    fun onAdReceived(ad: AdropSplashAdView)

    fun onAdFailedToReceive(ad: AdropSplashAdView, errorCode: AdropErrorCode)

    fun onAdImpression(ad: AdropSplashAdView)

    fun onAdClose(ad: AdropSplashAdView, impressed: Boolean)
}
