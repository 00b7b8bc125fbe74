/*
 * Callback that forwards the web page's mute choice to the rewarded ad activity.
 */
package app.reward

import io.adrop.ads.rewardedAd.AdropRewardedAdActivity

class RewardedActivityMuteHandler(private val activity: AdropRewardedAdActivity) :
    (Boolean) -> Unit {
    override fun invoke(muted: Boolean) {
        activity.setMuted(muted)
    }
}
