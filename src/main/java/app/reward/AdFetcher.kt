/*
 * Requests an ad for the receiver's unit with retry, then starts loading its creative. A returned
 * error clears the loading flag and posts INVALID. Otherwise the ad id, creative and first video
 * source URL go to loadAd on the manager's executor. loadAd renders the creative into a new
 * rewarded web view through AdCache, and AdLoadResultHandler receives the completion.
 */
package app.reward

import android.content.Context
import app.ads.AdropManager
import app.graphql.RequestAd
import app.graphql.RequestAdQuery
import graphql.client.AdropApi
import profile.AdEventType
import webview.AdCache

class AdFetcher(
    private val container: AdropManager, private val ad: RewardedAdReceiver
) {
    companion object {
        fun loadAd(txId: String, context: Context, result: RequestAd?, ad: RewardedAdReceiver, url: String) {
            val webView = RewardedWebView(context, null)
            val creative = result?.creative
            val listener = AdLoadResultHandler(txId, context, result, ad, url)
            AdCache.loadAd(txId, webView, creative, listener)
        }
    }

    suspend fun fetch() {
        val service = container.api.service
        val response = service.executeWithRetry(
            service.apolloClient.query(RequestAdQuery(input = AdropApi.buildDeviceInfo(ad.unitId)))
        )

        response.error?.let { errorCode ->
            ad.isLoading = false
            ad.postEvent(AdEventType.INVALID, errorCode)
            return
        }

        val result = response.response?.data?.requestAd
        // A null result gives an empty id and creative rather than failing here.
        val txId = result?.adId ?: ""
        val creative = result?.creative ?: ""

        // Take the video URL from the first <source src="..."> in the creative markup
        val preloadUrlRegex = """<source\s+src="([^"]+)"""".toRegex()
        // Markup containing <source src="v.mp4"> yields v.mp4, and no match yields an empty
        // string.
        val videoUrl = preloadUrlRegex.find(creative, 0)?.groupValues?.get(1).orEmpty()

        // If the context has been released, no load starts and no event is posted.
        ad.contextRef.get()?.let { context ->
            container.executor.execute {
                loadAd(txId, context, result, ad, videoUrl)
            }
        }
    }
}
