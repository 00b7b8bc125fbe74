/*
 * Adapts the activity's finishPopup to a no-argument function that can be passed as a callback.
 */
package app.callenix

import io.adrop.ads.calleNix.AdropCalleNixActivity

/** Invokes [AdropCalleNixActivity.finishPopup] for the activity. */
internal class PopupCloseLambda(private val activity: AdropCalleNixActivity) : Function0<Unit> {
    override fun invoke() {
        activity.finishPopup()
    }
}
