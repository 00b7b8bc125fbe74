/*
 * Wraps the activity's finishPopup in a no-argument function object, behaving the same as
 * PopupCloseLambda.
 */
package app.callenix

import io.adrop.ads.calleNix.AdropCalleNixActivity

/** Invokes [AdropCalleNixActivity.finishPopup] for the activity. */
internal class PopupFinishLambda(private val activity: AdropCalleNixActivity) : Function0<Unit> {
    override fun invoke() {
        activity.finishPopup()
    }
}
