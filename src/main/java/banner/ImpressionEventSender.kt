/*
 * Reports an impression through the SDK's API with the given ad id and the banner's unit id.
 */
package banner

import app.ads.AdropManager
import profile.AdEventType

class ImpressionEventSender(private val sdk: AdropManager, private val adId: String?, private val bannerView: BannerAdView) {
    suspend fun send() {
        sdk.api.sendEvent(AdEventType.AD_IMPR, adId, bannerView.unitId)
    }
}
