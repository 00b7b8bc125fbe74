/*
 * Runs after the cache finishes loading a creative. It ends the loading state and stops if the
 * owning native ad is gone. It accepts the ad only with a non-empty id, an image format and no
 * error, and then attaches a click-intercepting client before reporting the ad valid.
 */
package callbacks

import app.graphql.RequestAd
import io.adrop.ads.model.AdropErrorCode
import profile.AdEventType
import profile.AdFormat
import webview.UrlInterceptWebViewClient

internal class AdValidationCallback(
    private val adView: NativeAdView,
    private val ad: RequestAd?
) : (AdropErrorCode?) -> Unit {

    override fun invoke(error: AdropErrorCode?) {
        adView.loading = false
        if (!NativeAdView.discardCachedAd(adView, ad)) return

        val adId = ad?.adId
        val isValidCreative = ad?.let {
            // A missing format counts as NULL, so it never matches IMAGE.
            !adId.isNullOrEmpty() && (it.format ?: AdFormat.NULL.ordinal) == AdFormat.IMAGE.ordinal
        } ?: false

        val isReadyToDisplay = isValidCreative && error == null

        if (!isReadyToDisplay) {
            adView.ad = null
            adView.notifyEvent(AdEventType.INVALID, error)
        } else {
            adView.ad = ad
            adView.webViewClient = UrlInterceptWebViewClient().apply {
                listener = CallbackAdapter(adView)
            }
            adView.notifyEvent(AdEventType.VALID)
        }
    }
}
