/*
 * Reports an ad click through the SDK's API, keyed by the ad's id and the banner's unit id.
 */
package banner

import app.graphql.RequestAd
import app.ads.AdropManager
import profile.AdEventType

class ClickEventSender(private val sdk: AdropManager, private val ad: RequestAd, private val bannerView: BannerAdView) {
    suspend fun send() {
        sdk.api.sendEvent(AdEventType.AD_CLICK, ad.adId, bannerView.unitId)
    }
}
