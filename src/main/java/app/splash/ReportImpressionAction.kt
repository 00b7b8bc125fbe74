/*
 * Sends an AD_IMPR event for the splash unit under the given transaction id.
 */
package app.splash

import app.ads.AdropManager
import profile.AdEventType

internal class ReportImpressionAction(private val sdk: AdropManager, private val txId: String, private val splashAd: SplashAdRequest) {
    /**
     * 광고 노출 이벤트를 기록합니다.
     */
    suspend fun run() {
        sdk.api.sendEvent(AdEventType.AD_IMPR, txId, splashAd.unitId)
    }
}
