/*
 * Queries the ad server for the banner's unit, stores the returned ad on the view and reports
 * VALID or INVALID with the response's error code. Only an ad that passed the check is kept and its
 * creative loaded.
 */
package banner

import app.graphql.RequestAdQuery
import app.ads.AdropManager
import graphql.client.AdropApi
import profile.AdEventType
import profile.AdFormat

class AdValidationFetcher(private val sdk: AdropManager, private val bannerView: BannerAdView) {
    suspend fun fetch() {
        val unitId = bannerView.unitId
        val api = sdk.api.service
        val queryResponse = api.executeWithRetry(api.apolloClient.query(RequestAdQuery(AdropApi.buildDeviceInfo(unitId))))
        val adropErrorCode = queryResponse.error
        val value = queryResponse.response?.data
        val requestAd = value?.requestAd
        // Valid only with a non-empty ad id and the expected format
        val isValid = requestAd != null && requestAd.adId?.isNotEmpty() == true &&
            (requestAd.format ?: AdFormat.NULL.ordinal) == AdFormat.BANNER.ordinal
        // Replaced on every fetch, so earlier ad data never outlives it; an invalid ad leaves null.
        val validAd = requestAd?.takeIf { isValid }
        bannerView.adData = validAd
        bannerView.notifyEvent(if (isValid) AdEventType.VALID else AdEventType.INVALID, adropErrorCode)
        validAd?.creative?.let { creative ->
            bannerView.loadContent(creative)
        }
    }
}
