/*
 * Drives an interstitial ad through Robolectric against the local AdServer: load, the
 * page-finished step a renderer would perform, show, clicks and close, then back-button timing and
 * the load and show guards. Every listener callback is logged as a string in events, so assertions
 * check both which callbacks fired and their order. The creative's web view sits in AdCache under
 * TX, and show hands that same cached view to AdropInterstitialAdActivity. Loading and reporting
 * run off the main looper, so each wait goes through Sdk.idleUntil.
 */
package io.adrop.ads.interstitial

import ads.ui.WebViewBridge
import android.content.Context
import android.widget.FrameLayout
import io.adrop.ads.R
import io.adrop.ads.model.AdropErrorCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import support.Sdk
import support.StandInTest
import webview.AdCache

@RunWith(RobolectricTestRunner::class)
class AdropInterstitialAdTest : StandInTest() {
    /**
     * Callbacks in arrival order; tests compare whole lists, so one extra or missing callback
     * fails them.
     */
    private val events = mutableListOf<String>()
    private val listener = object : AdropInterstitialAdListener {
        override fun onAdReceived(ad: AdropInterstitialAd) { events += "received" }
        override fun onAdFailedToReceive(ad: AdropInterstitialAd, errorCode: AdropErrorCode) { events += "failed $errorCode" }
        override fun onAdImpression(ad: AdropInterstitialAd) { events += "impression" }
        override fun onAdClicked(ad: AdropInterstitialAd) { events += "clicked" }
        override fun onAdDidPresentFullScreen(ad: AdropInterstitialAd) { events += "presented" }
        override fun onAdDidDismissFullScreen(ad: AdropInterstitialAd) { events += "dismissed" }
        override fun onAdFailedToShowFullScreen(ad: AdropInterstitialAd, errorCode: AdropErrorCode) { events += "not shown $errorCode" }
    }

    /** Waits for the creative's web view and does the renderer's part: the page has loaded. */
    private fun finishPage() {
        // The web view is created asynchronously during load, so its shadow can only be used once
        // AdCache holds it.
        Sdk.idleUntil(what = "the cached web view") { AdCache.getWebView(TX) != null }
        val webView = AdCache.getWebView(TX)!!
        // Robolectric's web view runs no page, so onPageFinished is called by hand; until it is,
        // onAdReceived is not awaited in vain only because this step runs.
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://ads.example")
        Sdk.idleUntil(what = "onAdReceived") { "received" in events }
    }

    @Test
    fun loadShowClickAndClose() {
        val ad = AdropInterstitialAd(activity, "interstitial-unit").apply { interstitialAdListener = listener }
        ad.load()
        finishPage()
        assertTrue(ad.isLoaded)
        assertEquals("3001", ad.creativeId)
        // single requires exactly one RequestAd call, and its cid input carries the unit id.
        assertEquals("interstitial-unit", server.requests.single { it.operationName == "RequestAd" }.input.getString("cid"))
        // AD_TRY carries the literal AD_TRY before the @ and the unit after it, whereas AD_IMPR
        // and AD_CLICK carry the txId.
        Sdk.idleUntil(what = "AD_TRY") { "AD_TRY" to "AD_TRY@interstitial-unit" in server.invokes }

        ad.show(activity)
        // show only starts an intent, which Robolectric does not launch, so the test builds the
        // activity from that intent and runs it through setup.
        val shown = Robolectric.buildActivity(AdropInterstitialAdActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val webView = AdCache.getWebView(TX)!!
        // The activity reuses the cached web view rather than making one; it must be the
        // container's first child.
        assertSame(webView, shown.findViewById<FrameLayout>(R.id.interstitial_container).getChildAt(0))
        Sdk.idleUntil(what = "AD_IMPR") { "AD_IMPR" to "$TX@interstitial-unit" in server.invokes }
        assertEquals(listOf("received", "presented", "impression"), events)

        // The page's script: a click (twice, reported once), then close.
        val page = shadowOf(webView).getJavascriptInterface("Android") as WebViewBridge
        page.open("https://adv.example/interstitial")
        // The second open comes only after the server has answered the first report, which the
        // single AD_CLICK count below depends on.
        Sdk.idleUntil(what = "the click report's answer") { ad.adropInterstitialAdImpl!!.clickHandled }
        page.open("https://adv.example/interstitial")
        // Leaves real time for any further report to reach the server before the count is taken.
        Sdk.idleFor(500)
        assertTrue("AD_CLICK" to "$TX@interstitial-unit" in server.invokes)
        assertEquals(1, server.invokes.count { it.first == "AD_CLICK" })
        // Both opens start a browser intent although only the first is reported, so two started
        // activities are popped.
        assertEquals("https://adv.example/interstitial", shadowOf(activity).nextStartedActivity.dataString)
        assertEquals("https://adv.example/interstitial", shadowOf(activity).nextStartedActivity.dataString)

        page.close()
        Sdk.idleUntil(what = "onAdDidDismissFullScreen") { "dismissed" in events }
        // Closing from the page finishes the activity and emits dismissed, with one clicked
        // between impression and dismissed.
        assertTrue(shown.isFinishing)
        assertEquals(listOf("received", "presented", "impression", "clicked", "dismissed"), events)
    }

    @Test
    fun backIsIgnoredForThirtySecondsWhileTheAdIsShown() {
        val ad = AdropInterstitialAd(activity, "interstitial-unit").apply { interstitialAdListener = listener }
        ad.load()
        finishPage()
        ad.show(activity)
        val shown = Robolectric.buildActivity(AdropInterstitialAdActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        shown.onBackPressed()
        assertFalse(shown.isFinishing)

        // Instead of waiting 30 s, the stored foreground time is moved 30 000 ms into the past, so
        // the next back press is accepted.
        val shownAt = System.currentTimeMillis() - 30_000
        // commit writes synchronously, so the activity reads the new time on the very next back
        // press.
        shown.getPreferences(Context.MODE_PRIVATE).edit().putLong("interstitial_activity_foreground", shownAt).commit()
        shown.onBackPressed()
        assertTrue(shown.isFinishing)
        Sdk.idleUntil(what = "onAdDidDismissFullScreen") { "dismissed" in events }
    }

    @Test
    fun guardsOnLoadAndShow() {
        val ad = AdropInterstitialAd(activity, "interstitial-unit").apply { interstitialAdListener = listener }
        // Show before any load fails with AD_EMPTY; then the second load, made while the first is
        // pending, fails with AD_LOADING.
        ad.show(activity)
        ad.load()
        ad.load()
        finishPage()
        // A load after the ad is loaded fails with AD_LOAD_DUPLICATED.
        ad.load()
        // This show starts the intent and reports nothing; the activity is never built, so no
        // presented appears, yet the next show already fails with AD_SHOWN.
        ad.show(activity)
        ad.show(activity)
        AdropInterstitialAd(activity, "unknown-unit").apply { interstitialAdListener = listener }.load()
        // The unknown unit's no-fill answer is the sixth and last callback.
        Sdk.idleUntil(what = "no fill") { events.size == 6 }
        assertEquals(
            listOf(
                "not shown ${AdropErrorCode.ERROR_CODE_AD_EMPTY}", "failed ${AdropErrorCode.ERROR_CODE_AD_LOADING}", "received",
                "failed ${AdropErrorCode.ERROR_CODE_AD_LOAD_DUPLICATED}", "not shown ${AdropErrorCode.ERROR_CODE_AD_SHOWN}",
                "failed ${AdropErrorCode.ERROR_CODE_AD_NO_FILL}"
            ),
            events
        )
    }

    private companion object {
        /**
         * AdCache key: ad:, the unit id, an underscore and the creative id 3001 the server
         * returns.
         */
        const val TX = "ad:interstitial-unit_3001"
    }
}
