/*
 * Reports a banner load attempt under a fixed name and the banner's unit id.
 */
package banner

import app.ads.AdropManager
import profile.AdEventType

class AdTryEventSender(private val sdk: AdropManager, private val bannerView: BannerAdView) {
    suspend fun send() {
        sdk.api.sendEvent(AdEventType.AD_TRY, "AD_TRY", bannerView.unitId)
    }
}
