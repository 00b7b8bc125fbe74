package ads.ui

import app.ads.AdropManager
import profile.AdEventType

/** Sends an AD_CLICK event; its result tells the receiver whether the click was handled. */
internal class ClickReporter(
    private val manager: AdropManager,
    private val receiver: InterstitialReceiver,
    private val adId: String,
) : suspend () -> Unit {
    override suspend fun invoke() {
        receiver.clickHandled = manager.api.sendEvent(AdEventType.AD_CLICK, adId, receiver.unitId)
    }
}
