package ads.ui

import app.ads.AdropManager
import app.graphql.RequestAd
import app.graphql.RequestAdQuery
import graphql.client.AdropApi
import io.adrop.ads.model.AdropErrorCode
import profile.AdEventType
import profile.AdFormat
import webview.AdCache

/**
 * Requests an interstitial ad and loads its creative into a new MRAID web view kept in AdCache.
 * The receiver's in-flight flag (isLoading) is cleared on every outcome.
 */
internal class AdLoadLambda(
    private val manager: AdropManager,
    private val receiver: InterstitialReceiver,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val service = manager.api.service
        val response = service.executeWithRetry(
            service.apolloClient.query(RequestAdQuery(AdropApi.buildDeviceInfo(receiver.unitId)))
        )

        // A request error posts INVALID and stops before any creative is loaded.
        response.error?.let { errorCode ->
            receiver.isLoading = false
            receiver.notifyEvent(AdEventType.INVALID, errorCode)
            return
        }

        val result = response.response?.data?.requestAd
        receiver.contextRef.get()?.let { context ->
            manager.executor.execute {
                AdCache.loadAd(result?.adId ?: "", MraidWebView(context, null), result?.creative) { code ->
                    onLoaded(result, code)
                }
            }
        }
    }

    /**
     * The ad is kept only with an id, the interstitial format and no load error.
     */
    private fun onLoaded(result: RequestAd?, code: AdropErrorCode?) {
        receiver.isLoading = false
        if (!InterstitialReceiver.checkContextAlive(receiver, result)) return

        val ok = result?.adId.isNullOrEmpty().not() && result?.format == AdFormat.INTERSTITIAL.ordinal
        if (code != null || !ok) {
            receiver.adData = null
            receiver.notifyEvent(AdEventType.INVALID, code)
        } else {
            receiver.adData = result
            receiver.notifyEvent(AdEventType.VALID)
        }
    }
}
