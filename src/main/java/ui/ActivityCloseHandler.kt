package ui

import io.adrop.ads.interstitial.AdropInterstitialAdActivity

/** Closes the interstitial activity when the page asks to close. */
internal class ActivityCloseHandler(private val activity: AdropInterstitialAdActivity) : () -> Unit {
    override fun invoke() {
        activity.closeAd()
    }
}
