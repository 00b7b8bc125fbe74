/*
 * Web view that loads and reports one banner ad for a weakly held parent banner. A load either
 * reuses a cached ad or launches a server fetch, whose creative is templated into HTML;
 * impressions and clicks send background events. Every outcome passes through notifyEvent to the
 * executor and reaches the parent's listener only while the parent is alive.
 */
package banner

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebViewClient

import app.graphql.RequestAd
import app.ads.AdCache
import app.ads.AdropManager
import profile.AdEventType

import io.adrop.ads.Adrop
import io.adrop.ads.banner.AdropBanner
import io.adrop.ads.model.AdropErrorCode

import java.lang.ref.WeakReference
import java.util.HashMap

import webview.BaseAdView
import webview.UrlInterceptWebViewClient
import webview.listener.WebViewListener

class BannerAdView(context: Context, attrs: AttributeSet?, private val parentRef: WeakReference<AdropBanner>) : BaseAdView(context, attrs) {
    var adData: RequestAd? = null
    /**
     * Ad ids already reported as impressions; never cleared, so each id is reported once per view.
     */
    private val impressionTracked = HashMap<String, Boolean>()

    private val parentBanner: AdropBanner?
        get() = parentRef.get()

    override fun createController(): WebViewListener {
        return BannerWebViewCallback(this)
    }

    /**
     * Checks run in order, and each failure reports INVALID with its own code and stops: SDK
     * enabled, context available, then activity, cache, fetch.
     */
    fun loadAd() {
        if (!AdropManager.get().enabled) {
            notifyEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_NOT_TARGET_COUNTRY)
            return
        }
        try {
            // Only a probe: a throw here means the SDK is not initialized.
            AdropManager.get().context
        } catch (e: Exception) {
            notifyEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_INITIALIZE)
            return
        }
        val manager = AdropManager.get()
        // Sent before the later checks, so attempts are recorded even for INVALID or cached loads.
        manager.diskCache.launch { AdTryEventSender(manager, this).send() }
        // Gates production only; a unit id containing the public test marker passes even with the
        // network client disabled.
        if (Adrop.isProduction && !AdropManager.get().networkClient.active && !unitId.contains("PUBLIC_TEST_UNIT_ID")) {
            notifyEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_AD_INACTIVE)
            return
        }
        // A cached ad is used once and removed; its creative is loaded again and VALID reported.
        if (AdCache.isReady(unitId)) {
            adData = AdCache.getAd(unitId)
            AdCache.removeAd(unitId)
            adData?.creative?.let { loadContent(it) }
            notifyEvent(AdEventType.VALID, null)
            return
        }
        manager.diskCache.launch { AdValidationFetcher(manager, this).fetch() }
        manager.networkClient.fetchConfigIfStale()
    }

    fun cacheAdData() {
        AdCache.putAd(unitId, adData)
    }

    /**
     * Text after the last colon, then after the first underscore: 'x:unit_abc_1' gives 'abc_1',
     * and no underscore gives an empty string.
     */
    fun getCreativeId(): String {
        val adId = adData?.adId ?: return ""
        return adId.substringAfterLast(":").substringAfter("_", "")
    }

    fun trackImpression() {
        val ad = adData ?: return
        val adId = ad.adId ?: return
        // Needs a live parent for a unit id; the map is marked before the event launches.
        if (unitId.isNotEmpty() && impressionTracked[adId] != true) {
            impressionTracked[adId] = true
            val manager = AdropManager.get()
            manager.diskCache.launch { ImpressionEventSender(manager, adId, this).send() }
            notifyEvent(AdEventType.AD_IMPR, null)
        }
    }

    /**
     * Without ad data nothing happens; otherwise the click is sent and reported, then the ad
     * reloads if the parent asks.
     */
    fun handleClick() {
        val ad = adData ?: return
        val manager = AdropManager.get()
        manager.diskCache.launch { ClickEventSender(manager, ad, this).send() }
        notifyEvent(AdEventType.AD_CLICK, null)
        if (parentBanner?.refreshWhenClicked == true) {
            loadAd()
        }
    }

    override fun destroy() {
        // Dropping the parent first makes events still queued on the executor find no banner.
        parentRef.clear()
        super.destroy()
    }

    fun notifyEvent(adEventType: AdEventType, adropErrorCode: AdropErrorCode?) {
        AdropManager.get().executor.execute { dispatchEvent(adEventType, this, adropErrorCode) }
    }

    internal val unitId: String
        get() = parentBanner?.unitId ?: ""

    fun loadContent(contentString: String) {
        val client = UrlInterceptWebViewClient()
        client.listener = HostListener(this)
        val manager = AdropManager.get()
        // The creative replaces every occurrence of the placeholder in the template.
        val formattedHtml = manager.networkClient.displayTag.replace(manager.networkClient.displayTagMacro, contentString)
        manager.executor.execute { loadHtml(this, client, formattedHtml) }
    }

    companion object {
        @JvmField
        var sequence = 0

        // Forwards an ad event to the parent banner's listener on the executor thread
        private fun dispatchEvent(adEventType: AdEventType, view: BannerAdView, adropErrorCode: AdropErrorCode?) {
            when (adEventType) {
                AdEventType.VALID -> {
                    val banner = view.parentBanner
                    if (banner != null) {
                        banner.listener?.onAdReceived(banner)
                    }
                }
                AdEventType.INVALID -> {
                    val banner = view.parentBanner
                    if (banner != null) {
                        // An INVALID with no error code, as a fetch may report, becomes no fill.
                        banner.listener?.onAdFailedToReceive(banner, adropErrorCode ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL)
                    }
                }
                AdEventType.AD_IMPR -> {
                    val banner = view.parentBanner
                    if (banner != null) {
                        banner.listener?.onAdImpression(banner)
                    }
                }
                AdEventType.AD_CLICK -> {
                    val banner = view.parentBanner
                    if (banner != null) {
                        banner.listener?.onAdClicked(banner)
                    }
                }
                else -> {}
            }
        }

        private fun loadHtml(view: BannerAdView, client: WebViewClient, html: String) {
            view.settings.javaScriptEnabled = true
            view.setWebViewClient(client)
            view.loadDataWithBaseURL("https://sdk.example", html, "text/html", "UTF-8", "")
        }
    }
}
