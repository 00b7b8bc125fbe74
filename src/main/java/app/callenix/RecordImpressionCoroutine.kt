/*
 * Sends one AD_IMPR event for the ad id under the receiver's unit id; its returned value is
 * ignored, unlike RecordClickCoroutine.
 */
package app.callenix

import app.ads.AdropManager

import profile.AdEventType

/** Sends an AD_IMPR event. */
internal class RecordImpressionCoroutine(
    private val host: AdropManager,
    private val adId: String,
    private val state: CalleNixResultReceiver,
) : suspend () -> Unit {
    override suspend fun invoke() {
        host.api.sendEvent(AdEventType.AD_IMPR, adId, state.unitId)
    }
}
