/*
 * A LinearLayout widget that inflates its own layout and shows a logo. One second after
 * construction it runs IntroTask, and the companion helpers scale the logo out and the profile
 * image in. refresh picks the title, the count text and the image. If any gift is available it
 * shows the gift-box strings and image, otherwise the data-profit strings and the profile image. A
 * tap opens BaseActivity, and the isOpening flag stops a second launch while one is under way.
 */
package io.adrop.ads.access

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.PathInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import activity.AccessPointResetTask
import activity.BaseActivity
import activity.ProfileInListener
import activity.ProfileInTask
import activity.IntroTask
import activity.ProfitLayoutListener
import app.ads.AdropManager
import app.ui.ImageLoader
import io.adrop.ads.R
import model.GiftBoxes
import profile.ProfileState
import java.text.DecimalFormat
import java.util.Timer

class AdropAccessPoint(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    @JvmField
    val logoView: ImageView
    @JvmField
    val profileView: ImageView
    @JvmField
    val profitView: TextView
    @JvmField
    val titleView: TextView
    /**
     * openWallet sets this to true and returns early while it is true; within the code here it is
     * cleared only when launching throws.
     */
    @JvmField
    var isOpening = false

    init {
        // The layout is inflated without attaching it and then added as a child, so its root
        // becomes the only child added here.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_adrop_access_point, this, false)
        this.addView(view)

        this.logoView = findViewById(R.id.adrop_logo)
        this.profileView = findViewById(R.id.adrop_profile)
        this.profitView = findViewById(R.id.adrop_my_profit)
        this.titleView = findViewById(R.id.adrop_profit_title)
        ImageLoader.load(this.logoView, "https://storage.sdk.example/public/logo.png", true)
        // The views must be looked up first, because refresh writes to all three of them.
        this.refresh()
        this.scheduleIntroAnimation()
        this.setOnClickListener { openWallet(this, it) }
    }

    fun refresh() {
        AdropManager.get().networkClient
        val profiles = ProfileState(gifts = ArrayList())
        AdropManager.get().networkClient
        val giftBoxes = ArrayList<GiftBoxes>()
        val profileImage = ""
        val profit = 0
        System.currentTimeMillis()
        // Gift boxes take precedence; otherwise the count falls back to the profile's collect histories
        val pendingGiftCount = giftBoxes.count { GiftBoxes.isAvailable(it) }.takeIf { it > 0 } ?: run {
            System.currentTimeMillis()
            profiles.gifts.count { GiftBoxes.isAvailable(it) }
        }
        val hasGift = pendingGiftCount > 0
        this.titleView.setText(this.resources.getString(if (hasGift) R.string.adrop_access_point_my_gift_boxes else R.string.adrop_access_point_my_data_profit))
        if (hasGift) {
            this.profitView.text = String.format(
                this.resources.getString(R.string.adrop_access_point_my_gift_count),
                DecimalFormat("#,###").format(pendingGiftCount)
            )
        } else {
            profitView.text = String.format(
                this.resources.getString(R.string.adrop_access_point_my_data_profit_format),
                DecimalFormat("#,###").format(profit)
            )
        }

        // A new ProfitLayoutListener is registered on the profit view's tree observer on each call
        // to refresh.
        this.profitView.viewTreeObserver.addOnGlobalLayoutListener(ProfitLayoutListener(this))
        ImageLoader.load(
            this.profileView,
            if (hasGift) "https://storage.sdk.example/public/gift_box.png" else profileImage,
            false
        )
    }

    fun scheduleIntroAnimation() {
        // Each call creates its own Timer, which runs IntroTask on that timer's background thread
        // after 1000 ms.
        Timer().schedule(IntroTask(this), 1000L)
    }

    companion object {
        @JvmStatic
        fun openWallet(accessPoint: AdropAccessPoint, view: View) {
            if (accessPoint.isOpening) {
                return
            }
            accessPoint.isOpening = true
            try {
                val intent = Intent(accessPoint.context, BaseActivity::class.java)
                // An existing wallet activity is brought forward instead of stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                accessPoint.context.startActivity(intent)
                (accessPoint.context as? Activity)?.overridePendingTransition(R.anim.adrop_wallet_slide_up, 0)
                // A reset task is scheduled to run 500 ms after the launch.
                Timer().schedule(AccessPointResetTask(accessPoint), 500L)
            } catch (ignored: Exception) {
                // If the launch fails, the flag is cleared so the next tap can try again.
                accessPoint.isOpening = false
            }
        }

        @JvmStatic
        fun animateLogoOut(accessPoint: AdropAccessPoint) {
            val scaleXAnimator = ObjectAnimator.ofFloat(accessPoint.logoView, "scaleX", 1.0f, 0.0f).apply {
                duration = 400
            }

            val scaleYAnimator = ObjectAnimator.ofFloat(accessPoint.logoView, "scaleY", 1.0f, 0.0f).apply {
                duration = 400
            }

            val animatorSet = AnimatorSet().apply {
                playTogether(scaleXAnimator, scaleYAnimator)
                // The cubic curve with control points (0, 0.81) and (0.5, 1) moves fast at first
                // and then eases into the end.
                interpolator = PathInterpolator(0f, 0.81f, 0.5f, 1f)
            }
            animatorSet.start()
            // ProfileInTask runs 350 ms in, 50 ms before the 400 ms scale-down ends, so the two
            // animations overlap slightly.
            Timer().schedule(ProfileInTask(accessPoint), 350L)
        }

        @JvmStatic
        fun animateProfileIn(accessPoint: AdropAccessPoint) {
            val scaleXAnimator = ObjectAnimator.ofFloat(accessPoint.profileView, "scaleX", 0f, 1f).apply {
                duration = 400
            }

            val scaleYAnimator = ObjectAnimator.ofFloat(accessPoint.profileView, "scaleY", 0f, 1f).apply {
                duration = 400
            }

            val animatorSet = AnimatorSet().apply {
                // The visibility swap happens while the set is built, before start, so the logo
                // disappears as soon as the profile starts growing from scale 0.
                accessPoint.logoView.visibility = GONE
                accessPoint.profileView.visibility = VISIBLE
                playTogether(scaleXAnimator, scaleYAnimator)
                interpolator = PathInterpolator(0f, 0.81f, 0.5f, 1f)
            }
            animatorSet.start()
            // The listener is attached after start, and it still receives the set's later events
            // such as its end.
            animatorSet.addListener(ProfileInListener(accessPoint))
        }

        @JvmField
        var counter = 0
    }
}
