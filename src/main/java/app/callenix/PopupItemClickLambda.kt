package app.callenix

import io.adrop.ads.calleNix.AdropCalleNixActivity

/** Passes a clicked creative's id to [AdropCalleNixActivity.reportClick]. */
internal class PopupItemClickLambda(private val activity: AdropCalleNixActivity) :
    Function1<PopupCreative, Unit> {
    /**
     * Reports only the creative's id; the creative itself is not passed on.
     */
    override fun invoke(creative: PopupCreative) {
        activity.reportClick(creative.id)
    }
}
