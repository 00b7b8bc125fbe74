/*
 * Callback that passes a URL clicked in the ad page to the activity.
 */
package app.reward

import io.adrop.ads.rewardedAd.AdropRewardedAdActivity

class RewardedActivityOpenUrlHandler(private val activity: AdropRewardedAdActivity) :
    (String) -> Unit {
    override fun invoke(url: String) {
        activity.sendOpenUrl(url)
    }
}
