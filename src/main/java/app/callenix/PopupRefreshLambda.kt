package app.callenix

import io.adrop.ads.calleNix.AdropCalleNixActivity

/** Invokes [AdropCalleNixActivity.refresh]. */
internal class PopupRefreshLambda(private val activity: AdropCalleNixActivity) : Function0<Unit> {
    /**
     * Reloads the popup in place rather than closing it.
     */
    override fun invoke() { activity.refresh() }
}
