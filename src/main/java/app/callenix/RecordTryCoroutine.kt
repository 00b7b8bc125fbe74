package app.callenix

import app.ads.AdropManager

import profile.AdEventType

/** Sends an AD_TRY event for the receiver's unit. */
internal class RecordTryCoroutine(
    private val host: AdropManager,
    private val state: CalleNixResultReceiver,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Uses the literal "AD_TRY" as the name, unlike other events which pass an ad id.
        host.api.sendEvent(AdEventType.AD_TRY, "AD_TRY", state.unitId)
    }
}
