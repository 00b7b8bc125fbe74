package app.reward

import android.content.Context
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import app.graphql.RequestAd
import io.adrop.ads.model.AdropErrorCode
import profile.AdEventType
import profile.AdFormat
import unnamed.PlayerCache

class AdLoadResultHandler(
    private val txId: String,
    private val context: Context,
    private val result: RequestAd?,
    private val ad: RewardedAdReceiver,
    private val url: String
) : (AdropErrorCode?) -> Unit {

    /**
     * Returns early when the stale-cache check fails, otherwise after posting exactly one event.
     */
    override fun invoke(code: AdropErrorCode?) {
        // Reset first so even an early return leaves the ad marked as not loading.
        ad.isLoading = false

        if (!RewardedAdReceiver.clearStaleCache(ad, result)) return

        // Prepare a paused, controller-less player view for the ad's video
        val playerViews = PlayerCache.views
        // A player view is built only once per transaction id, and never with an empty id or URL.
        if (playerViews[txId] == null && !(txId.isEmpty() || url.isEmpty())) {
            // An unparsable URL leaves no player view cached, while validation still continues
            // below.
            val videoUri = try {Uri.parse(url) } catch (e: Exception) { null }
            if (videoUri != null) {
                // Prepared but not playing, so the video buffers before the ad is shown.
                val videoPlayer = ExoPlayer.Builder(context).build().apply {
                    setMediaItem(MediaItem.fromUri(videoUri))
                    prepare()
                    playWhenReady = false
                }
                val playerView = PlayerView(context).apply { player = videoPlayer; useController = false }
                playerViews[txId] = playerView
            }
        }

        // The returned format is an ordinal; a missing one never matches
        val ok = result?.adId.isNullOrEmpty().not() &&
                (result?.format ?: AdFormat.NULL.ordinal) == (ad.getAd()?.adUnit?.format ?: AdFormat.REWARDED).ordinal

        // Any error code or failed id/format check clears the ad data and posts INVALID.
        if (code != null || !ok) {
            ad.adData = null
            ad.postEvent(AdEventType.INVALID, code)
        } else {
            ad.adData = result
            ad.postEvent(AdEventType.VALID, null)
        }
    }
}
