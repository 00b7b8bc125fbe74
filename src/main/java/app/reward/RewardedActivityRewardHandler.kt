/*
 * Callback that passes the reward type and amount reported by the ad page to the activity.
 */
package app.reward

import io.adrop.ads.rewardedAd.AdropRewardedAdActivity

class RewardedActivityRewardHandler(private val activity: AdropRewardedAdActivity) :
    (Int, Int) -> Unit {
    override fun invoke(rewardType: Int, rewardAmount: Int) {
        activity.sendReward(rewardType, rewardAmount)
    }
}
