package app.callenix

import io.adrop.ads.calleNix.AdropCalleNixActivity

/** Invokes [AdropCalleNixActivity.requestClose]. */
internal class PopupRequestCloseLambda(private val activity: AdropCalleNixActivity) : Function0<Unit> {
    /**
     * Closes the popup through its exit animation.
     */
    override fun invoke() { activity.requestClose() }
}
