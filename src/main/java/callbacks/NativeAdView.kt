/*
 * A web-view ad view tied to its native ad through a weak reference, so the native ad can be
 * collected while the view lives. load runs a chain of checks, sets loading and launches
 * AdLoadJob, whose result reaches AdValidationCallback. Events are posted to the manager's
 * executor and forwarded to the native ad's listener, and nothing is delivered once the reference
 * is gone.
 */
package callbacks

import android.content.Context
import android.view.MotionEvent
import app.ads.AdropManager
import app.graphql.RequestAd
import banner.BannerWebViewCallback
import io.adrop.ads.Adrop
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.nativeAd.AdropNativeAd
import profile.AdEventType
import webview.AdCache
import webview.BaseAdView
import webview.listener.WebViewListener
import java.lang.ref.WeakReference

internal class NativeAdView(
    context: Context,
    private val parentRef: WeakReference<AdropNativeAd>
) : BaseAdView(context) {

    constructor(context: Context, nativeAd: AdropNativeAd) : this(context, WeakReference(nativeAd))

    /**
     * Set by load before the fetch is launched, and cleared by AdLoadJob on failure or by
     * AdValidationCallback on completion. While it is true, further load calls are rejected.
     */
    internal var loading = false

    var ad: RequestAd? = null

    /**
     * When true, both touch overrides skip the superclass and return false.
     */
    internal var preventClick = false

    var impressionSent = false

    /**
     * Written by handleClick and later by ClickReportJob from its coroutine, so visibility across
     * threads matters.
     */
    @Volatile
    var clickReported = false

    override fun createController(): WebViewListener = BannerWebViewCallback(this)

    fun isAdReleased(): Boolean {
        return parentRef.get() == null
    }

    private val nativeAd: AdropNativeAd? get() = parentRef.get()

    val unitId: String get() = nativeAd?.getUnitId() ?: ""

    /**
     * Takes the text after the last colon, then the text after the first underscore: "a:b_c_d"
     * gives "c_d". It is empty with no underscore or no ad.
     */
    val creativeId: String
        get() = ad?.adId?.substringAfterLast(":")?.substringAfter("_", "") ?: ""

    // Listener callbacks are delivered on the manager's executor.
    fun notifyEvent(event: AdEventType, error: AdropErrorCode? = null) {
        AdropManager.get().executor.execute { dispatchEvent(event, this, error) }
    }

    companion object {
        /**
         * Only VALID, INVALID and AD_CLICK reach the listener. An INVALID event without an error
         * is reported as no-fill.
         */
        fun dispatchEvent(event: AdEventType, adView: NativeAdView, error: AdropErrorCode? = null) {
            when (event) {
                AdEventType.VALID -> {
                    notifyAdReceived(adView)
                }

                AdEventType.INVALID -> {
                    notifyAdFailedToReceive(
                        adView,
                        error ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL
                    )
                }

                AdEventType.AD_CLICK -> {
                    notifyAdClicked(adView)
                }

                else -> Unit
            }
        }

        // Returns false (and drops the cached ad) once the owning native ad is gone.
        fun discardCachedAd(
            adView: NativeAdView,
            response: RequestAd?
        ): Boolean {
            if (adView.isAdReleased()) {
                val id = response?.adId ?: ""
                AdCache.destroyLater(id)
                return false
            }
            return true
        }

        private fun notifyAdReceived(adView: NativeAdView) {
            adView.nativeAd?.let { holder ->
                holder.listener?.onAdReceived(holder)
            }
        }

        private fun notifyAdFailedToReceive(
            adView: NativeAdView,
            errorCode: AdropErrorCode
        ) {
            adView.nativeAd?.let { holder ->
                holder.listener?.onAdFailedToReceive(holder, errorCode)
            }
        }

        private fun notifyAdClicked(adView: NativeAdView) {
            adView.nativeAd?.let { holder ->
                holder.listener?.onAdClick(holder)
            }
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (preventClick) return false
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (preventClick) return false
        return super.onTouchEvent(event)
    }

    fun load() {
        // Reports ERROR_CODE_AD_LOADING. The next check is then false, so nothing else runs.
        if (loading) {
            notifyEvent(
                AdEventType.INVALID,
                AdropErrorCode.ERROR_CODE_AD_LOADING
            )
        }

        if (!loading) {
            // A view that already holds an ad cannot load again.
            if (ad != null) {
                notifyEvent(
                    AdEventType.INVALID,
                    AdropErrorCode.ERROR_CODE_AD_LOAD_DUPLICATED
                )
                return
            }

            val manager = AdropManager.get()

            if (!(manager.enabled)) {
                notifyEvent(
                    AdEventType.INVALID,
                    AdropErrorCode.ERROR_CODE_NOT_TARGET_COUNTRY
                )
                return
            }

            // Reading the manager's context serves as the initialization check, and any exception
            // from it is reported as ERROR_CODE_INITIALIZE.
            try {
                manager.context
            } catch (e: Exception) {
                notifyEvent(
                    AdEventType.INVALID,
                    AdropErrorCode.ERROR_CODE_INITIALIZE
                )
                return
            }

            // Sent before the remaining checks, so loads blocked below still report the attempt.
            manager.diskCache.launch { manager.api.sendEvent(AdEventType.AD_TRY, "AD_TRY", unitId) }

            val isTest = unitId.contains("PUBLIC_TEST_UNIT_ID")
            // In production with the network client inactive, only units containing the public
            // test id may load.
            val isProductionEnabled = Adrop.isProduction && !manager.networkClient.active

            if (isProductionEnabled && !isTest) {
                notifyEvent(
                    AdEventType.INVALID,
                    AdropErrorCode.ERROR_CODE_AD_INACTIVE
                )
                return
            }

            loading = true

            manager.diskCache.launch(AdLoadJob(manager, this))
            manager.networkClient.fetchConfigIfStale()
        }
    }

    override fun destroy() {
        parentRef.clear()
        val adId = ad?.adId
        // Only its own entry: loadAd destroys an older view cached under the same id, then
        // caches the new one there.
        if (adId != null && AdCache.getWebView(adId) === this) AdCache.destroyLater(adId)
        super.destroy()
    }

    fun handleClick() {
        val adId = ad?.adId ?: return
        // The listener hears AD_CLICK only when a report starts, not while one is pending or after
        // one has succeeded.
        if (!clickReported) {
            // Marked before the report runs, so a second quick tap is not reported as well.
            clickReported = true
            val container = AdropManager.get()
            container.diskCache.launch(ClickReportJob(this, container, adId))
            notifyEvent(AdEventType.AD_CLICK)
        }
    }
}
