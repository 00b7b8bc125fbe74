/*
 * Fetches a splash ad with retry and checks for an error, a missing id or an unparseable creative
 * URL. On any of these it clears the saved splash state. Otherwise it starts caching the creative
 * image and saves the unit id, creative URL and transaction id for later display.
 */
package app.splash

import app.ads.AdropManager
import app.graphql.RequestAdQuery
import app.ui.ImageLoader
import graphql.client.AdropApi
import java.net.URL

internal class LoadSplashCreativeAction(
    private val sdk: AdropManager,
    private val splashAd: SplashAdRequest
) {
    /**
     * 스플래시 광고를 요청하고 크리에이티브를 캐싱합니다.
     */
    suspend fun run() {
        val service = sdk.api.service
        // executeWithRetry returns a result with either a response or an error, and both are
        // checked below.
        val result = service.executeWithRetry(service.apolloClient.query(RequestAdQuery(AdropApi.buildDeviceInfo(splashAd.unitId))))
        val requestAd = result.response?.data?.requestAd
        val txId = requestAd?.adId ?: ""
        val creativeUrl = requestAd?.creative ?: ""
        // The URL is only parsed, not fetched, so any string that java.net.URL accepts counts as
        // valid.
        val isValidUrl = try {
            URL(creativeUrl)
            true
        } catch (e: Exception) {
            false
        }

        // Stale state is cleared rather than kept, so a failed fetch never leaves an earlier
        // creative saved.
        if (result.error != null || txId.isEmpty() || !isValidUrl) {
            // 정상적인 응답이 아닌 경우
            sdk.diskCache.launch {
                ClearSplashStateAction(splashAd).run()
            }

            return
        }

        // creative를 disk에 캐싱하고, 성공 여부와 관계없이 splash 광고 저장상태를 업데이트함
        ImageLoader.download(sdk.context, creativeUrl, NoOpCallback)

        splashAd.prefs()
            .edit()
            .putString("adrop_splash_ad_unit_id", splashAd.unitId)
            .putString("adrop_splash_ad_creative", creativeUrl)
            .putString("adrop_splash_ad_tx_id", txId)
            .commit()
    }
}
