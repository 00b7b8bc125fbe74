package callbacks

import app.ads.AdropManager
import profile.AdEventType

internal class ClickReportJob(
    private val adView: NativeAdView,
    private val container: AdropManager,
    private val creativeId: String
) : suspend () -> Unit {
    override suspend fun invoke() {
        val adropApi = container.api
        val adUnitId = adView.unitId
        // Stores the send result, so a failed report sets clickReported back to false and a later
        // click retries.
        adView.clickReported = adropApi.sendEvent(AdEventType.AD_CLICK, creativeId, adUnitId)
    }
}
