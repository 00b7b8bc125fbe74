package app.reward

import app.ads.AdropManager
import profile.AdEventType

class AdClickTracker(
    private val container: AdropManager,
    private val adState: RewardedAdReceiver,
    private val trackingId: String
) {
    /**
     * Stores the send result on the receiver so it records whether the click was tracked.
     */
    suspend fun track() {
        adState.clickTracked = container.api.sendEvent(
            AdEventType.AD_CLICK, trackingId, adState.unitId
        )
    }
}
