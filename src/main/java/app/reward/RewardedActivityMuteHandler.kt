package app.reward

import io.adrop.ads.rewardedAd.AdropRewardedAdActivity

/**
 * Adapts a boolean callback into setting the activity's muted state.
 */
class RewardedActivityMuteHandler(private val activity: AdropRewardedAdActivity) :
    (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        AdropRewardedAdActivity.requestCounter
        activity.setMuted(p1)
    }
}
