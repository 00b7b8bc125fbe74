/*
 * Reports an impression event for the receiver's unit under the given tracking id, ignoring the
 * send result.
 */
package app.reward

import app.ads.AdropManager
import profile.AdEventType

class AdImpressionTracker(
    private val container: AdropManager,
    private val adState: RewardedAdReceiver,
    private val trackingId: String
) {
    suspend fun track() {
        container.api.sendEvent(AdEventType.AD_IMPR, trackingId, adState.unitId)
    }
}
