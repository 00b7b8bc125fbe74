/*
 * Shows a set of popup ad creatives as a horizontal, snapping RecyclerView pager, either anchored
 * to the bottom and slid up or placed as a centered box that fades and rises in. Its inputs are
 * read from the launching intent: a result receiver, the creatives, a transaction id and colors.
 * Progress is reported through that receiver, always with result code 1004 and an action code in
 * the bundle. Two timers run: a periodic auto-scroll and a one-shot delayed impression report,
 * both rebuilt in onResume and cancelled in onPause. Closing always goes through requestClose,
 * which plays an exit animation and hands it a completion object; finishPopup reports, finishes
 * and evicts the creatives from AdCache.
 */
package io.adrop.ads.calleNix

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.ResultReceiver
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.callenix.CalleNixSnoozeView
import app.callenix.PopupAnimationListener
import app.callenix.PopupAutoScrollTask
import app.callenix.PopupCloseLambda
import app.callenix.PopupCreative
import app.callenix.PopupFinishLambda
import app.callenix.PopupItemClickLambda
import app.callenix.PopupPageScrollListener
import app.callenix.PopupPagerAdapter
import app.callenix.PopupRequestCloseLambda
import app.callenix.PopupImpressionTask
import app.callenix.HideForTodayLambda
import app.ui.PaddedRoundRectOutlineProvider
import app.ui.RoundRectOutlineProvider
import io.adrop.ads.R
import profile.AdFormat
import webview.AdCache
import java.util.Timer
import kotlin.math.min

/**
 * Popup Ad 를 표시하는 Activity 입니다.
 */
internal class AdropCalleNixActivity : AppCompatActivity() {

    /**
     * Filled from the "popup_ad_result_receiver" extra in setupViews. Every report uses a
     * null-safe send, so without that extra the popup still runs but reports nothing.
     */
    var resultReceiver: ResultReceiver? = null

    lateinit var content: LinearLayout
    lateinit var recyclerView: RecyclerView
    lateinit var countView: ViewGroup

    lateinit var snooze: CalleNixSnoozeView

    /**
     * Each timer is replaced rather than reused, because a cancelled java.util.Timer cannot
     * schedule new tasks. Its tasks run on the timer's own background thread, not the main thread.
     */
    var autoScrollTimer: Timer? = null
    var impressionTimer: Timer? = null

    var txId: String? = null

    var creatives: ArrayList<PopupCreative> = arrayListOf()

    /**
     * Set in setupViews from the first creative's format only. It decides both the entry layout
     * and which exit animation requestClose plays.
     */
    var isBottomPopup = true
    /**
     * requestClose does nothing until isEntered is true; the dialog layout sets it when its
     * fade-in ends. isClosing makes the close sequence run at most once.
     */
    var isEntered = false
    var isClosing = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any exception from setupViews is reported with action code 4004, and the activity
        // finishes instead of showing a half-built popup.
        try {
            setupViews()
        } catch (e: Exception) {
            val bundle = Bundle()
            bundle.putInt("Adrop_popup_Ad_Action", 4004)
            resultReceiver?.send(1004, bundle)
            finish()
        }
    }

    /**
     * Returns -1 both when nothing is visible yet and when the call throws, for example when
     * recyclerView was never assigned. scheduleImpression treats any negative value as a no-op.
     */
    fun getFirstVisiblePosition(): Int {
        return try {
            (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        } catch (e: Exception) {
            -1
        }
    }

    override fun onResume() {
        super.onResume()
        // The old periodic timer is cancelled first, so repeated resumes never stack two loops.
        // The first tick comes 3000 ms after resume, then one every 3000 ms.
        autoScrollTimer?.cancel()
        autoScrollTimer = null
        autoScrollTimer = Timer()
        autoScrollTimer!!.scheduleAtFixedRate(PopupAutoScrollTask(this), 3000, 3000)
        // Before the first layout the position can be -1. In that case the delayed timer set
        // during dialog setup is kept rather than replaced.
        scheduleImpression(getFirstVisiblePosition())
    }

    override fun onPause() {
        // Both timers stop while the activity is paused, so no scroll task fires on a hidden
        // screen; onResume rebuilds them.
        autoScrollTimer?.cancel()
        autoScrollTimer = null
        impressionTimer?.cancel()
        impressionTimer = null
        super.onPause()
    }

    /**
     * Back goes through requestClose, so the exit animation plays. The press is ignored while the
     * popup is entering or already closing.
     */
    override fun onBackPressed() {
        requestClose()
    }

    /**
     * Sends action code 4001 together with the clicked creative's id, not the txId field.
     */
    fun reportClick(creativeId: String) {
        val bundle = Bundle()
        bundle.putInt("Adrop_popup_Ad_Action", 4001)
        bundle.putString("popup_ad_tx_id", creativeId)
        resultReceiver?.send(1004, bundle)
    }

    fun setupViews() {
        setContentView(R.layout.activity_adrop_popup_ad)
        try {
            // Portrait is requested unconditionally, and any failure here is swallowed so that
            // layout setup continues.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }
        content = findViewById(R.id.adrop_popup_ad_content_wrapper)
        countView = findViewById(R.id.adrop_popup_ad_count)
        snooze = CalleNixSnoozeView(this, PopupRequestCloseLambda(this), HideForTodayLambda(this))

        resultReceiver = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("popup_ad_result_receiver", ResultReceiver::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra("popup_ad_result_receiver")
        }

        // A missing creatives extra becomes an empty list, which then takes the 4004 early exit
        // below.
        creatives = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableArrayListExtra(
                "popup_ad_creatives",
                PopupCreative::class.java
            ) ?: ArrayList()
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableArrayListExtra<PopupCreative>("popup_ad_creatives") ?: ArrayList()
        }

        txId = intent.getStringExtra("popup_ad_tx_id")
        // Absent color extras default to Color.TRANSPARENT.
        snooze.setCloseTextColor(intent.getIntExtra("popup_ad_close_color", Color.TRANSPARENT))
        snooze.setHideForTodayTextColor(
            intent.getIntExtra(
                "popup_ad_hide_for_today_color",
                Color.TRANSPARENT
            )
        )
        snooze.setSnoozeBg(intent.getIntExtra("popup_ad_bg_color", Color.TRANSPARENT))

        // Returns before recyclerView is assigned; the catch in getFirstVisiblePosition covers any
        // later access to it.
        if (creatives.isEmpty()) {
            val bundle = Bundle()
            bundle.putInt("Adrop_popup_Ad_Action", 4004)
            resultReceiver?.send(1004, bundle)
            finish()
            return
        }

        isBottomPopup = creatives.first().format == AdFormat.POPUP_BOTTOM

        val adapter = PopupPagerAdapter(creatives, PopupItemClickLambda(this))

        recyclerView = findViewById(R.id.adrop_popup_ads)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(PopupPageScrollListener(this, creatives))

        // PagerSnapHelper makes each fling settle on exactly one creative, so the horizontal list
        // behaves like a pager.
        PagerSnapHelper().attachToRecyclerView(recyclerView)

        // The content is anchored to the parent's bottom and slides up. The pager area's height is
        // two thirds of the screen width, capped at 720 dp: a 1080 px wide screen at density 3
        // gives min(720, 2160) = 720 px.
        if (isBottomPopup) {
            val interpolator = PathInterpolator(.6f, 0f, .35f, 1f)
            val animation = AnimationUtils.loadAnimation(this, R.anim.adrop_popup_ad_slide_up)
            animation.interpolator = interpolator
            animation.setAnimationListener(PopupAnimationListener(this))

            content.layoutParams =
                RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                }
            content.startAnimation(animation)

            val inner = findViewById<LinearLayout>(R.id.adrop_popup_ad_content)
            inner.background = ContextCompat.getDrawable(this, R.drawable.adrop_popup_ad_top_radius)
            // The corner radius is 16 dp, so 48 px at density 3. Only below Android 12 (S) does an
            // outline provider clip the inner view to rounded corners.
            val radii = 16f * resources.displayMetrics.density
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                inner.outlineProvider = PaddedRoundRectOutlineProvider(radii)
                inner.clipToOutline = true
            }

            (recyclerView.parent as View).layoutParams.height =
                min(
                    resources.displayMetrics.widthPixels * 2 / 3,
                    (720 * resources.displayMetrics.density).toInt()
                )

            // The snooze view is created once in setupViews and added to exactly one frame, in
            // whichever layout branch runs.
            findViewById<FrameLayout>(R.id.adrop_popup_ad_inner_snooze).addView(snooze)
        } else {
            setupDialogLayout()
        }

        // The page counter shows only when there is more than one creative and always starts at
        // page 1.
        countView.visibility = if (creatives.size > 1) View.VISIBLE else View.GONE

        findViewById<TextView>(R.id.adrop_popup_ad_size).text = "${creatives.size}"
        findViewById<TextView>(R.id.adrop_popup_ad_current).text = "1"

        // Action 4003 is sent only after the layout is fully built; both early exits send 4004
        // instead.
        val bundle = Bundle()
        bundle.putInt("Adrop_popup_Ad_Action", 4003)
        resultReceiver?.send(1004, bundle)

        // A tap on the surrounding container, outside the content, closes the popup.
        findViewById<RelativeLayout>(R.id.adrop_popup_ad_container).setOnClickListener {
            requestClose()
        }

        // Consumes clicks so that they do not reach the container and close the popup.
        content.setOnClickListener { }
    }

    /**
     * Example at density 3 on a 1080 px screen: the margin is 48 px and the width is 1080 - 96 =
     * 984 px. The cap is 1560 px, so the box is 984 px wide. The pager area gets the same height,
     * making it square, and the box starts 120 px low and transparent before rising in over 300
     * ms.
     */
    fun setupDialogLayout() {
        /**
         * 오른쪽 왼쪽 마진
         */
        val margin = (16 * resources.displayMetrics.density).toInt()
        findViewById<RelativeLayout>(R.id.adrop_popup_ad_container).setPadding(
            margin,
            0,
            margin,
            0
        )

        val width = resources.displayMetrics.widthPixels - (margin * 2)
        /**
         * 최대 가로사이즈
         */
        val max = (520 * resources.displayMetrics.density).toInt()
        val initialWidth = min(max, width)

        val initialTransY = 40f * resources.displayMetrics.density

        content.layoutParams =
            RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
                this.width = initialWidth
            }
        content.alpha = 0f
        content.translationY = initialTransY
        content.animate()
            .translationYBy(-initialTransY)
            .alpha(1f)
            .setDuration(300)
            .setInterpolator(PathInterpolator(.76f, 0f, .24f, 1f))
            .withEndAction {
                // Because isEntered turns true only here, taps and back presses during the fade-in
                // are ignored.
                isEntered = true
            }
            .start()

        val inner = findViewById<LinearLayout>(R.id.adrop_popup_ad_content)
        inner.background = ContextCompat.getDrawable(this, R.drawable.adrop_popup_ad_radius)
        val radii = 16f * resources.displayMetrics.density
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            inner.outlineProvider = RoundRectOutlineProvider(radii)
            inner.clipToOutline = true
        }

        (recyclerView.parent as View).layoutParams.height = initialWidth

        // The first page's impression is already scheduled here, before onResume runs.
        scheduleImpression(0)

        findViewById<FrameLayout>(R.id.adrop_popup_ad_inner_snooze).addView(snooze)
    }

    /**
     * At most one delayed impression is pending at a time: each call cancels the previous timer and
     * schedules a single PopupImpressionTask 500 ms later.
     */
    fun scheduleImpression(position: Int) {
        if (position < 0) return
        impressionTimer?.cancel()
        impressionTimer = null
        impressionTimer = Timer()
        impressionTimer!!.schedule(PopupImpressionTask(this, position), 500)
    }

    fun requestClose() {
        if (isClosing) return
        if (!isEntered) return
        // Set before the animation starts, so a second tap or back press during the exit returns
        // immediately.
        isClosing = true
        if (isBottomPopup) {
            animateOutBottom(PopupFinishLambda(this))
        } else {
            animateOutFade(PopupCloseLambda(this))
        }
    }

    /**
     * Sends action code 4002 and finishes, then removes every creative's id from AdCache
     * regardless of which page was shown. The fade_out animation is used for both the enter and
     * exit transitions.
     */
    fun finishPopup() {
        val bundle = Bundle()
        bundle.putInt("Adrop_popup_Ad_Action", 4002)
        resultReceiver?.send(1004, bundle)
        finish()
        creatives.map { AdCache.destroyLater(it.id) }
        overridePendingTransition(R.anim.adrop_popup_ad_fade_out, R.anim.adrop_popup_ad_fade_out)
    }

    /**
     * Moves the content down by its own current height, so it ends fully below its starting spot
     * after 650 ms. The given lambda then runs as the end action.
     */
    fun animateOutBottom(finish: () -> Unit) {
        content
            .animate()
            .translationYBy(content.height.toFloat())
            .setDuration(650)
            .withEndAction(finish)
            .setInterpolator(PathInterpolator(.76f, 0f, .24f, 1f))
            .start()
    }

    /**
     * Fades the content to alpha 0 over 300 ms on the same curve as the dialog entry, then runs
     * the given end action.
     */
    fun animateOutFade(finish: () -> Unit) {
        content
            .animate()
            .setDuration(300)
            .alpha(0f)
            .withEndAction(finish)
            .setInterpolator(PathInterpolator(.76f, 0f, .24f, 1f))
            .start()
    }

    companion object {

        @JvmStatic
        var sharedState = 0
    }
}
