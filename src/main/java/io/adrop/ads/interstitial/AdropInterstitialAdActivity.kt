/*
 * Shows a cached ad web view full screen and reports lifecycle steps to a ResultReceiver from the
 * intent. Each report is a bundle holding an integer under Adrop_Interstitial_Action, always sent
 * with result code 1002. The transaction id from the extras selects the web view in AdCache.
 * onPause and onResume keep a shifted foreground start time in the activity's preferences, so time
 * spent in the background is not counted. The back key only closes once 30 s of foreground time
 * have passed or when no web view is cached. Back and closeAd both send 2002, finish, then queue
 * the cached view for destruction.
 */
package io.adrop.ads.interstitial

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.ResultReceiver
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import io.adrop.ads.R
import ui.ActivityClickHandler
import ui.ActivityCloseHandler
import ads.ui.MraidWebView
import webview.AdCache

class AdropInterstitialAdActivity : AppCompatActivity() {
    /**
     * Stays null until setup reads it. Every send uses ?., so reports made before that or after
     * onDestroy are dropped.
     */
    private var resultReceiver: ResultReceiver? = null
    private var container: FrameLayout? = null
    private var txId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            // Any exception in setup, including a failed MraidWebView cast, sends 2004 and closes
            // the activity. Nothing is sent if the failure came before resultReceiver was read.
            setup(savedInstanceState)
        } catch (e: Exception) {
            Bundle().run {
                putInt("Adrop_Interstitial_Action", 2004)
                resultReceiver?.send(1002, this)
            }
            finish()
        }
    }

    override fun onResume() {
        super.onResume()

        val now = System.currentTimeMillis()
        val foreground = getPreferences(Context.MODE_PRIVATE).getLong("interstitial_activity_foreground", 0)
        val background = getPreferences(Context.MODE_PRIVATE).getLong("interstitial_activity_background", 0)

        // Shift the foreground start by the time spent in the background
        getPreferences(Context.MODE_PRIVATE).edit().apply {
            // Example: foreground stored at 1000 and paused at 5000, then resumed at 8000, gives
            // 8000 - 4000 = 4000. So now minus the stored value still equals the 4 s actually
            // shown. With neither key stored, both read 0 and the value becomes now.
            putLong("interstitial_activity_foreground", now - (background - foreground))
            remove("interstitial_activity_background")
        }.commit()
    }

    override fun onPause() {
        super.onPause()

        getPreferences(Context.MODE_PRIVATE).edit().apply {
            putLong("interstitial_activity_background", System.currentTimeMillis())
        }.commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        resultReceiver = null
        container?.removeAllViews()
    }

    override fun onBackPressed() {
        val adView = AdCache.getWebView(txId)
        val now = System.currentTimeMillis()
        // A missing key defaults to now, so the elapsed time counts as 0.
        val validBackKey = now - getPreferences(Context.MODE_PRIVATE).getLong(
            "interstitial_activity_foreground", now
        ) >= 30000L || adView == null

        // Otherwise the press is ignored. super is never called, so the default back handling
        // cannot finish the activity.
        if (validBackKey) {
            Bundle().run {
                putInt("Adrop_Interstitial_Action", 2002)
                resultReceiver?.send(1002, this)
            }
            finish()
            AdCache.destroyLater(txId)
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private fun setup(savedInstanceState: Bundle?) {
        // Pins the activity to the orientation it started in. Any value other than portrait or
        // landscape falls back to portrait.
        when (resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            Configuration.ORIENTATION_LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
            else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }.run {
            requestedOrientation = this
        }

        setContentView(R.layout.activity_adrop_interstitial_ad)
        // API 33 and up uses the typed overload; older versions use the untyped call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            resultReceiver = intent.getParcelableExtra(
                "interstitial_result_receiver",
                ResultReceiver::class.java
            )
        } else {
            resultReceiver = intent.getParcelableExtra("interstitial_result_receiver")
        }
        container = findViewById(R.id.interstitial_container)

        intent.extras?.run {
            getString("interstitial_unit_id")
            txId = getString("interstitial_tx_id") ?: ""
        }

        (AdCache.getWebView(txId) as MraidWebView?)?.run {
            container?.addView(this)
            setOnClickRequestedListener(ActivityClickHandler(this@AdropInterstitialAdActivity))
            setOnCloseRequestedListener(ActivityCloseHandler(this@AdropInterstitialAdActivity))
        }

        // Runs only on first creation. A recreated activity skips the 2003 and 2000 reports and
        // keeps its stored foreground time.
        if (savedInstanceState == null) {
            Bundle().run {
                putInt("Adrop_Interstitial_Action", 2003)
                resultReceiver?.send(1002, this)
            }
            Bundle().run {
                putInt("Adrop_Interstitial_Action", 2000)
                resultReceiver?.send(1002, this)
            }

            getPreferences(Context.MODE_PRIVATE).edit().apply {
                remove("interstitial_activity_foreground")
                remove("interstitial_activity_background")
            }.commit()
        }
    }

    /**
     * Same reports and cleanup as the back path, but without the 30 s check.
     */
    fun closeAd() {
        Bundle().run {
            putInt("Adrop_Interstitial_Action", 2002)
            resultReceiver?.send(1002, this)
        }
        finish()
        AdCache.destroyLater(txId)
    }

    companion object {
        var activeCount: Int = 0

        @JvmStatic
        internal fun sendOpenUrl(activity: AdropInterstitialAdActivity, url: String) {
            Bundle().run {
                putInt("Adrop_Interstitial_Action", 2001)
                putString("Adrop_Interstitial_Open_Url", url)
                activity.resultReceiver?.send(1002, this)
            }
        }
    }
}
