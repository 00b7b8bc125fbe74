/*
 * Callback that closes the rewarded ad activity when the web view requests it.
 */
package app.reward

import io.adrop.ads.rewardedAd.AdropRewardedAdActivity

class RewardedActivityCloseHandler(private val activity: AdropRewardedAdActivity) : () -> Unit {
    override fun invoke() {
        activity.closeAd()
    }
}
