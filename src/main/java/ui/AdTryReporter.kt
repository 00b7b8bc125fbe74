package ui

import ads.ui.InterstitialReceiver
import app.ads.AdropManager
import profile.AdEventType

/** Sends an AD_TRY event for the interstitial receiver's unit. */
internal class AdTryReporter(
    private val manager: AdropManager,
    private val receiver: InterstitialReceiver,
) : suspend () -> Unit {
    override suspend fun invoke() {
        manager.api.sendEvent(AdEventType.AD_TRY, "AD_TRY", receiver.unitId)
    }
}
