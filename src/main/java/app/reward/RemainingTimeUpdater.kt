/*
 * Timer task that pushes the video's remaining whole seconds to the ad's web view. Each run moves
 * to the manager's executor, computes duration minus position rounded up, and calls the page's
 * updateRemainingTime. At zero it cancels the activity's progress timer, which stops further
 * updates.
 */
package app.reward

import androidx.media3.common.Player
import app.ads.AdropManager
import io.adrop.ads.rewardedAd.AdropRewardedAdActivity
import java.util.TimerTask
import kotlin.math.ceil
import webview.AdCache

class RemainingTimeUpdater(
    private val player: Player,
    private val activity: AdropRewardedAdActivity
) : TimerTask() {
    companion object {
        fun logMessage(s: String) {
            return
        }

        fun updateRemainingTime(player: Player, activity: AdropRewardedAdActivity) {
            val curTimeMs = player.duration - player.currentPosition
            // Rounding up means 1,200 ms left gives 2 and 0 ms gives 0.
            val curTimeSec = ceil(curTimeMs.toDouble() / 1000.0).toInt()

            // A negative value, as when the player's duration is still unset, skips the update.
            if (curTimeSec < 0) return

            val webView = AdCache.getWebView(activity.txId)
            webView?.evaluateJavascript("updateRemainingTime($curTimeSec)") { logMessage(it) }
            // Countdown finished: stop the periodic updates
            if (curTimeSec == 0) {
                activity.progressTimer?.cancel()
            }
        }
    }

    override fun run() {
        AdropManager.get().executor.execute { updateRemainingTime(player, activity) }
    }
}
