/*
 * Reports an impression through the SDK settings with the given event name and the banner's unit
 * id.
 */
package banner

import app.ads.AdropManager
import profile.AdEventType

class ImpressionEventSender(private val sdk: AdropManager, private val eventName: String?, private val bannerView: BannerAdView) {
    suspend fun send() {
        sdk.settings.fetchWithName(AdEventType.AD_IMPR, eventName, bannerView.unitId)
        return
    }
}
