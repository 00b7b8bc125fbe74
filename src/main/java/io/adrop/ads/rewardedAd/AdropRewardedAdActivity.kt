/*
 * Shows a full-screen rewarded ad that was prepared elsewhere: it finds the cached video player
 * and web view by the transaction id from the intent extras and adds them to its container.
 * Lifecycle events, clicks, rewards and closing are reported as action bundles through the
 * ResultReceiver from the intent. Audio focus and a once-a-second remaining-time timer are started
 * on resume and released on pause. Preferences record foreground and background timestamps so that
 * foreground time accumulates across pauses.
 */
package io.adrop.ads.rewardedAd

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.ResultReceiver
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import app.ads.AdropManager
import io.adrop.ads.R
import app.reward.RemainingTimeUpdater
import app.reward.RewardedActivityCloseHandler
import app.reward.RewardedActivityMuteHandler
import app.reward.RewardedActivityRewardHandler
import app.reward.RewardedActivityOpenUrlHandler
import app.reward.RewardedPlaybackListener
import app.reward.RewardedWebView
import unnamed.PlayerCache
import webview.AdCache
import java.util.Timer

class AdropRewardedAdActivity : AppCompatActivity() {

    private var rewardedContainer: ViewGroup? = null
    private var resultReceiver: ResultReceiver? = null
    internal var txId: String = ""
    /**
     * When true, resuming seeks the player to its end and plays, instead of requesting focus and
     * starting the timer.
     */
    @JvmField
    var rewardEarned: Boolean = false
    /**
     * Zero also means "nothing saved", so setMuted only records a volume while this is 0.
     */
    private var savedVolume: Float = 0f
    private var audioManager: AudioManager? = null
    private var audioFocusListener: AudioManager.OnAudioFocusChangeListener? = null
    private var audioFocusRequest: AudioFocusRequest? = null
    internal var progressTimer: Timer? = null
    private var playbackListener: RewardedPlaybackListener? = null

    companion object {
        @JvmField
        var requestCounter = 0
    }

    private fun setupView(savedInstanceState: Bundle?) {
        val orientation = resources.configuration.orientation
        // Locks the orientation the screen had at launch; an undefined orientation falls back to
        // portrait.
        requestedOrientation = if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContentView(R.layout.activity_adrop_rewarded_ad)
        rewardedContainer = findViewById(R.id.rewarded_container)

        // API 33 added the typed getParcelableExtra; older versions use the deprecated form.
        resultReceiver = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("rewarded_result_receiver", ResultReceiver::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra("rewarded_result_receiver")
        }

        intent.extras?.apply {
            getString("rewarded_unit_id")
            // The key for both AdCache and PlayerCache; an empty id finds nothing in either.
            txId = getString("rewarded_tx_id") ?: ""

            val url = getString("rewarded_web_data") ?: ""
            "<source\\s+src=\"([^\"]+)\"".toRegex().find(url)?.groupValues?.get(1)
        }

        // The player is added to the container before the web view, so the web view is drawn on
        // top of it.
        startPlayback()

        val parentView = AdCache.getWebView(txId) as RewardedWebView?
        if (parentView != null) {
            rewardedContainer?.addView(parentView)
            parentView.setOnClickRequestedListener(RewardedActivityOpenUrlHandler(this))
            parentView.setOnCloseRequestedListener(RewardedActivityCloseHandler(this))
            parentView.onRewardRequestedListener = RewardedActivityRewardHandler(this)
            parentView.onMuteRequestedListener = RewardedActivityMuteHandler(this)
        }

        // Runs only on first launch, not on recreation after a configuration change, so the launch
        // actions are sent once.
        if (savedInstanceState == null) {
            // launched
            Bundle().apply {
                putInt("adrop_rewarded_action", 3003)
            }.also {
                resultReceiver?.send(1003, it)
            }

            Bundle().apply {
                putInt("adrop_rewarded_action", 3000)
            }.also {
                resultReceiver?.send(1003, it)
            }

            // Clears the timestamps so the first onResume starts the foreground clock from now.
            val editor = getPreferences(Context.MODE_PRIVATE).edit()
            editor.remove("rewarded_activity_foreground")
            editor.remove("rewarded_activity_background")
            editor.commit()
        }
    }

    fun abandonAudioFocus() {
        // On API 26 and later, focus is abandoned only if a request was built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioFocusRequest?.let {
                audioManager?.abandonAudioFocusRequest(it)
            }
        } else {
            @Suppress("DEPRECATION")
            audioManager?.abandonAudioFocus(null)
        }
    }

    fun sendOpenUrl(clickUrl: String) {
        Bundle().apply {
            putInt("adrop_rewarded_action", 3001)
            putString("adrop_rewarded_open_url", clickUrl)
        }.also {
            resultReceiver?.send(1003, it)
        }
    }

    fun setMuted(isMuted: Boolean) {
        // Runs on the manager's executor. Muting at volume 0.8 saves 0.8 and sets 0; unmuting
        // restores 0.8. savedVolume is never reset, so a later mute keeps the first saved value.
        AdropManager.get().executor.execute {
            val player = PlayerCache.get(txId) ?: return@execute
            if (isMuted) {
                if (savedVolume == 0f) {
                    savedVolume = player.player?.volume ?: 0f
                }
                player.player?.volume = 0f
                abandonAudioFocus()
            } else {
                player.player?.volume = savedVolume
                requestAudioFocus()
            }
        }
    }

    private fun requestAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()

            // Built only after startPlayback has set the listener. Without it, no focus is
            // requested on API 26 and later.
            audioFocusRequest = audioFocusListener?.let { listener ->
                AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(audioAttributes)
                    .setOnAudioFocusChangeListener(listener)
                    .build()
            }

            audioFocusRequest?.let { audioManager?.requestAudioFocus(it) }
        } else {
            @Suppress("DEPRECATION")
            audioManager?.requestAudioFocus(
                null,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
            )
        }
    }

    private fun startPlayback() {
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager

        // With no cached player, returns early, leaving the focus listener null.
        val playerView = PlayerCache.get(txId) ?: return
        rewardedContainer?.addView(playerView)

        playerView.player?.addListener(RewardedPlaybackListener(this).also { playbackListener = it })

        audioFocusListener = object : AudioManager.OnAudioFocusChangeListener {
            override fun onAudioFocusChange(focusChange: Int) {
                // On permanent focus loss, playback continues but muted, keeping the volume so
                // unmute can restore it.
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    playerView.player?.playWhenReady = true
                    // As in setMuted, a volume already saved (the ad is muted) is kept.
                    if (savedVolume == 0F) savedVolume = playerView.player?.volume ?: 0F
                    playerView.player?.volume = 0F
                }
            }
        }

        val player = PlayerCache.get(txId)?.player
        if (rewardEarned) {
            player?.seekTo(player.duration)
            player?.play()
        } else {
            requestAudioFocus()
            PlayerCache.get(txId)?.player?.play()
            if (player == null) {
                progressTimer?.cancel()
                progressTimer = null
            } else if (progressTimer == null) {
                progressTimer = Timer().also {
                    // The first tick runs immediately, then every 1000 ms on the Timer's own
                    // thread. The null check keeps onResume from starting a second timer.
                    it.schedule(RemainingTimeUpdater(player, this), 0, 1000)
                }
            }
        }
    }

    fun sendReward(rewardType: Int, rewardAmount: Int) {
        Bundle().apply {
            putInt("adrop_rewarded_action", 3005)
            putInt("adrop_rewarded_earn_type", rewardType)
            putInt("adrop_rewarded_earn_amount", rewardAmount)
        }.also {
            resultReceiver?.send(1003, it)
        }
    }

    fun closeAd() {
        // ad close

        Bundle().apply {
            putInt("adrop_rewarded_action", 3002)
        }.also {
            resultReceiver?.send(1003, it)
        }

        // The cached web view and player are released only after finish is requested, both keyed
        // by txId.
        finish()
        AdCache.destroyLater(txId)
        PlayerCache.remove(txId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            setupView(savedInstanceState)
        } catch (e: Exception) {
            Bundle().apply {
                putInt("adrop_rewarded_action", 3004)
            }.also {
                resultReceiver?.send(1003, it)
            }
            finish()
        }
    }

    override fun onResume() {
        super.onResume()

        val now = System.currentTimeMillis()
        val prev = getPreferences(MODE_PRIVATE).getLong("rewarded_activity_foreground", 0L)
        val past = getPreferences(MODE_PRIVATE).getLong("rewarded_activity_background", 0L)
        val editor = getPreferences(MODE_PRIVATE).edit()
        // Stores now minus the time already spent in the foreground. For example, with start 1000,
        // pause 5000 and resume 8000, it stores 8000 - 4000 = 4000, so now minus the stored value
        // counts only foreground time. On the first resume, both keys are 0 and it stores now.
        editor.putLong("rewarded_activity_foreground", now - (past - prev))
        editor.remove("rewarded_activity_background")
        editor.commit()

        val player = PlayerCache.get(txId)?.player
        if (rewardEarned) {
            player?.seekTo(player.duration)
            player?.play()
        } else {
            requestAudioFocus()
            PlayerCache.get(txId)?.player?.play()
            if (player == null) {
                progressTimer?.cancel()
                progressTimer = null
            } else if (progressTimer == null) {
                progressTimer = Timer().also {
                    it.schedule(RemainingTimeUpdater(player, this), 0, 1000)
                }
            }
        }
    }

    override fun onPause() {
        // Focus, timer and playback are released before super.onPause, then the background
        // timestamp is saved for onResume.
        abandonAudioFocus()
        progressTimer?.cancel()
        progressTimer = null
        PlayerCache.get(txId)?.player?.pause()
        super.onPause()
        val editor = getPreferences(MODE_PRIVATE).edit()
        editor.putLong("rewarded_activity_background", System.currentTimeMillis())
        editor.commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Nulling the receiver stops any later handler call from sending actions after destroy.
        resultReceiver = null
        rewardedContainer?.removeAllViews()
        // The cached player outlives this activity, so its listener is removed here.
        playbackListener?.let { PlayerCache.get(txId)?.player?.removeListener(it) }
    }

    override fun onBackPressed() {
        val parentView = AdCache.getWebView(txId)
        val player = PlayerCache.get(txId)
        // Back is ignored while no reward is earned and both the web view and the player are
        // cached; otherwise it closes like closeAd.
        if (!rewardEarned && parentView != null && player != null);
        else {
            Bundle().apply {
                putInt("adrop_rewarded_action", 3002)
            }.also {
                resultReceiver?.send(1003, it)
            }

            finish()
            AdCache.destroyLater(txId)
            PlayerCache.remove(txId)
        }
    }
}
