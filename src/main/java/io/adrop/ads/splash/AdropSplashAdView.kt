/*
 * An inline ImageView that shows a cached splash creative. load restores the request and, when it
 * is enabled and has a unit id, launches a try report; non-live units also get a background
 * creative fetch and a config refresh. It then shows the cached file and registers the view with
 * the visibility tracker. Each failure posts INVALID followed by CLOSE. Events reach listener
 * through postEvent and handleEvent on AdropManager's executor, and CLOSE also stops tracking.
 * startTimer and stopTimer manage at most one pending ImpressionTimerTask.
 */
package io.adrop.ads.splash

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.widget.ImageView
import app.ads.AdropManager
import io.adrop.ads.model.AdropErrorCode
import profile.AdEventType
import app.splash.LoadSplashCreativeAction
import app.splash.ReportTryAction
import app.splash.SplashAdRequest
import app.splash.ImpressionTimerTask
import app.splash.VisibilityListener
import java.io.FileInputStream
import java.io.IOException
import java.util.Timer

/**
 * SplashAdView to display splash ad on the application.
 */
class AdropSplashAdView : ImageView {

    /**
     * This constructor leaves adRequest null, so a later load() finds an empty txId and reports
     * INVALID then CLOSE.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, unitId: String) : this(context, null) {
        adRequest = SplashAdRequest(
            context,
            unitId,
        )
    }

    /**
     * Set only by the unitId constructor.
     */
    internal var adRequest: SplashAdRequest? = null
    
    private var timer: Timer? = null
    /**
     * Reported to onAdClose; nothing in this class sets it to true.
     */
    internal var impressed = false

    var isClosed = false
        private set

    var listener: AdropSplashAdViewListener? = null

    /**
     * The three getters return "" when no request exists.
     */
    fun getTxId(): String {
        return adRequest?.txId ?: ""
    }

    fun getCreativeId(): String {
        return adRequest?.creativeId ?: ""
    }

    fun getUnitId(): String {
        return adRequest?.unitId ?: ""
    }

    fun load() {
        // Restored first, so txId and creative below reflect the stored ad.
        adRequest?.restore()

        adRequest?.let { request ->
            if (request.isDisabled().not()
                && request.isUnitIdEmpty().not()
            ) {
                //Start local job to report that you have tried to fetch splash app open ad at least once.
                val tryTask = ReportTryAction(AdropManager.get(), request)
                AdropManager.get().diskCache.launch { tryTask.run() }

                //Start local job to fetch splash app open ad from server if it's not prepared yet.
                if (request.isLiveUnit().not()) {
                    val loadTask = LoadSplashCreativeAction(AdropManager.get(), request)
                    AdropManager.get().diskCache.launch { loadTask.run() }
                    AdropManager.get().networkClient.fetchConfigIfStale()
                }
            }
        }

        val imageUrl = adRequest?.creative ?: ""

        // Here a null file from imageFileFor does not match `== false`; that case is caught by the
        // null check that follows.
        if (getTxId().isEmpty()
            || (adRequest != null && adRequest?.imageFileFor(imageUrl)?.exists() == false)
        ) {
            postEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_AD_NO_FILL)
            // A failed load is also reported as a close, so the listener always gets onAdClose
            // after onAdFailedToReceive.
            postEvent(AdEventType.CLOSE, null)
            return
        }

        val cacheFile = adRequest?.imageFileFor(imageUrl)

        if (cacheFile == null) {
            postEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_AD_NO_FILL)
            postEvent(AdEventType.CLOSE, null)
            return
        }

        try {
            val bitmap = FileInputStream(cacheFile).use { BitmapFactory.decodeStream(it) }
                ?: throw IOException("cached creative does not decode")

            setImageBitmap(bitmap)

            // The view is tracked only after a bitmap is shown; the CLOSE handling below stops the
            // tracking.
            AdropManager.get().visibilityTracker.track(this, VisibilityListener(this))

            postEvent(AdEventType.VALID, null)
        } catch (e: Exception) {
            postEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_INTERNAL)
            postEvent(AdEventType.CLOSE, null)
        }
    }

    /**
     * Starts the timer once; the task runs after 500 ms.
     */
    internal fun startTimer() {
        // Repeated calls while a task is pending do nothing; after stopTimer, the next call
        // schedules a new task.
        if (timer == null) {
            val newTimer = Timer()
            timer = newTimer
            newTimer.schedule(ImpressionTimerTask(this), 500)
        }
    }

    internal fun stopTimer() {
        timer?.cancel()
        timer = null
    }

    /**
     * Stops tracking this view.
     */
    internal fun release() {
        // Stops tracking without notifying the listener, unlike the CLOSE event.
        AdropManager.get().visibilityTracker.untrack(this)
    }

    internal fun postEvent(event: AdEventType, errorCode: AdropErrorCode?) {
        val ad = this@AdropSplashAdView
        AdropManager.get().executor.execute {
            handleEvent(event, ad, errorCode)
        }
    }

    companion object {
        private fun handleEvent(event: AdEventType, adView: AdropSplashAdView, errorCode: AdropErrorCode?) {
            when (event) {
                AdEventType.VALID -> {
                    adView.listener?.onAdReceived(adView)
                }

                AdEventType.INVALID -> {
                    adView.listener?.onAdFailedToReceive(adView, errorCode ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL)
                }

                AdEventType.CLOSE -> {
                    adView.isClosed = true
                    // isClosed is set before the listener runs, so the listener already sees it as
                    // true.
                    adView.listener?.onAdClose(adView, adView.impressed)
                    
                    AdropManager.get().visibilityTracker.untrack(adView)
                }

                AdEventType.AD_IMPR -> {
                    adView.listener?.onAdImpression(adView)
                }

                else -> {
                    //intentionally doing nothing.
                }
            }
        }
    }
}
