/*
 * Wraps an ad view in a FrameLayout and hands load and destroy calls to it. Each constructor gets
 * a unit id, from the adrop_unit_id XML attribute or from an argument, and passes it to
 * initialize. initialize builds the BannerAdView, registers it with the manager's visibility
 * tracker and adds it to fill the layout. If any of that throws, host stays null, and load reports
 * an internal error instead of loading. An impression timer can be scheduled once until it is
 * stopped.
 */
package io.adrop.ads.banner

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import app.ads.AdropManager
import banner.BannerAdListener
import banner.BannerAdView
import banner.ImpressionTimerTask
import io.adrop.ads.R
import io.adrop.ads.model.AdropErrorCode
import profile.AdFormat
import profile.AdUnit
import java.lang.ref.WeakReference
import java.util.Timer

class AdropBanner : FrameLayout {
    private lateinit var adUnit: AdUnit
    var listener: AdropBannerListener? = null
    private lateinit var _host: BannerAdView
    /**
     * Reading the lateinit _host before initialize assigned it throws
     * UninitializedPropertyAccessException, which the catch turns into null.
     */
    val host: BannerAdView?
        get() {
            return try {
                _host
            } catch (e: Exception) {
                null
            }
        }

    /**
     * A non-null timer blocks startImpressionTimer from scheduling a second task until
     * stopImpressionTimer clears it.
     */
    var _impressionTimer: Timer? = null
    var refreshWhenClicked: Boolean = true

    val creativeId: String
        get() {
            // Empty when there is no host.
            return host?.getCreativeId() ?: ""
        }

    var unitId: String
        get() = adUnit.unitId
        set(value) {
            // Each set replaces the whole AdUnit, always with the BANNER format.
            adUnit = AdUnit(value, AdFormat.BANNER)
        }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.adrop_banner,
            0, 0
        )
        // A missing attribute gives an empty id, which load later rejects as an invalid unit.
        val unitId = typedArray.getString(R.styleable.adrop_banner_adrop_unit_id) ?: ""
        typedArray.recycle()
        initialize(context, unitId, attrs)
    }

    constructor(context: Context, unitId: String) : super(context) {
        initialize(context, unitId, null)
    }

    // Reports the impression once the banner has stayed visible for 500 ms
    internal fun startImpressionTimer() {
        if (_impressionTimer == null) {
            val timer = Timer()
            _impressionTimer = timer
            timer.schedule(ImpressionTimerTask(this), 500L)
        }
    }

    fun stopImpressionTimer() {
        _impressionTimer?.cancel()
        _impressionTimer = null
    }

    fun load() {
        // Checks run in order: an empty unit id is reported before a missing host.
        if (unitId.isEmpty()) {
            listener?.onAdFailedToReceive(this, AdropErrorCode.ERROR_CODE_INVALID_UNIT)
            return
        }
        if (host == null) {
            listener?.onAdFailedToReceive(this, AdropErrorCode.ERROR_CODE_INTERNAL)
            return
        }
        host?.loadAd()
    }

    fun destroy() {
        host?.let {
            // The view is untracked before it is destroyed, and removeAllViews then detaches it
            // from this layout.
            AdropManager.get().visibilityTracker.untrack(it)
            it.destroy()
        }
        removeAllViews()
    }

    override fun onDetachedFromWindow() {
        // Ad data is cached only while the activity is being recreated for a configuration change,
        // not on a plain detach.
        if (context is Activity &&
            (context as Activity).isChangingConfigurations &&
            host != null
        ) {
            host?.cacheAdData()
        }
        super.onDetachedFromWindow()
    }

    private fun initialize(context: Context, unitId: String, attrs: AttributeSet?) {
        // Set before the view is built, so unitId holds even when view creation fails.
        this.unitId = unitId
        try {
            val view = BannerAdView(context, attrs, WeakReference(this))
            AdropManager.get().visibilityTracker.track(view, BannerAdListener(this))
            addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            // Assigned last: the catch swallows any failure, leaving _host unset and host null.
            _host = view
        } catch (e: Exception) {
        }
    }
}
