package app.callenix

import app.ads.AdropManager

import profile.AdEventType

/** Sends an AD_CLICK event and records its result under [adId]. */
internal class RecordClickCoroutine(
    private val host: AdropManager,
    private val adId: String,
    private val state: CalleNixResultReceiver,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Result is stored per clicked ad id, so a later click on the same ad overwrites it.
        state.clickedAdIds[adId] = host.api.sendEvent(AdEventType.AD_CLICK, adId, state.unitId)
    }
}
