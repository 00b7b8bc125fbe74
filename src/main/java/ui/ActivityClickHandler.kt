package ui

import io.adrop.ads.interstitial.AdropInterstitialAdActivity

/** Reports a URL the page opened as a click of the interstitial activity. */
internal class ActivityClickHandler(private val activity: AdropInterstitialAdActivity) : (String) -> Unit {
    override fun invoke(url: String) {
        AdropInterstitialAdActivity.sendOpenUrl(activity, url)
    }
}
