/*
 * Callbacks that AdropSplashAd calls from tasks run on AdropManager's executor.
 */
package io.adrop.ads.splash

import io.adrop.ads.model.AdropErrorCode

interface AdropSplashAdListener {
	fun onAdReceived(ad: AdropSplashAd)

	fun onAdFailedToReceive(ad: AdropSplashAd, errorCode: AdropErrorCode)

	fun onAdImpression(ad: AdropSplashAd)

	fun onAdClose(ad: AdropSplashAd, impressed: Boolean)
}
