package unnamed

import androidx.media3.ui.PlayerView

/**
 * Rewarded video players prepared at load time, kept by ad id until the ad is shown and closed.
 */
object PlayerCache {
    val views = HashMap<String, PlayerView>()

    fun get(txId: String): PlayerView? = views[txId]

    /**
     * Drops the player view and releases its player.
     */
    fun remove(txId: String) {
        views.remove(txId)?.player?.release()
    }
}
