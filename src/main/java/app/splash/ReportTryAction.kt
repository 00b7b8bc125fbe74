/*
 * Sends an AD_TRY event, passing the literal "AD_TRY" in place of a transaction id.
 */
package app.splash

import app.ads.AdropManager
import profile.AdEventType

internal class ReportTryAction(private val sdk: AdropManager, private val splashAd: SplashAdRequest) {
    /**
     * AD_TRY 이벤트를 기록합니다.
     */
    suspend fun run() {
        sdk.api.sendEvent(AdEventType.AD_TRY, "AD_TRY", splashAd.unitId)
    }
}
