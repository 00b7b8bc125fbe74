package ads.ui

import app.ads.AdropManager
import profile.AdEventType

/** Sends an AD_IMPR event for the shown interstitial; the result is ignored. */
internal class ImpressionReporter(
    private val manager: AdropManager,
    private val receiver: InterstitialReceiver,
    private val adId: String,
) : suspend () -> Unit {
    override suspend fun invoke() {
        manager.api.sendEvent(AdEventType.AD_IMPR, adId, receiver.unitId)
    }
}
