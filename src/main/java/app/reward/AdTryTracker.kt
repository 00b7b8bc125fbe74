/*
 * Reports an ad-try event for the receiver's unit, using the fixed label AD_TRY as its tracking
 * id.
 */
package app.reward

import app.ads.AdropManager
import profile.AdEventType

class AdTryTracker(
    private val container: AdropManager,
    private val ad: RewardedAdReceiver
) {
    suspend fun track() {
        container.api.sendEvent(AdEventType.AD_TRY, "AD_TRY", ad.unitId)
    }
}
