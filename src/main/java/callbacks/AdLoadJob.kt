/*
 * Fetches an ad for a native view's unit and hands it to the web view cache on the manager's
 * executor, but only when the request has no error and the ad carries a creative. Otherwise it
 * reports an invalid event and clears the loading flag, so a later load can start.
 */
package callbacks

import app.ads.AdropManager
import app.graphql.RequestAd
import profile.AdEventType
import webview.AdCache

internal class AdLoadJob(
    private val manager: AdropManager,
    private val adView: NativeAdView
) : suspend () -> Unit {

    override suspend fun invoke() {
        val adropApi = manager.api
        val unitId = adView.unitId
        val requestResult = adropApi.fetch(unitId)

        val requestAdResult = requestResult.response?.data
        val requestAd = requestAdResult?.requestAd
        val adId = requestAd?.adId ?: ""
        val requestError = requestResult.error

        if (requestError == null && requestAd?.creative != null) {
            val executor = manager.executor
            executor.execute {
                loadWebView(adId, adView, requestAd)
            }
        } else {
            adView.notifyEvent(AdEventType.INVALID, requestError)
            // Cleared here only on failure. On success, AdValidationCallback clears it once the
            // cache load finishes.
            adView.loading = false
        }
    }

    companion object {
        private fun loadWebView(id: String, adView: NativeAdView, response: RequestAd) {
            AdCache.loadAd(id, adView, response.creative, AdValidationCallback(adView, response))
        }
    }
}
