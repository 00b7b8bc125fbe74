/*
 * Tests the popup ad against the local ad server. Two creatives for popup-unit are loaded, their
 * pages are finished by hand, and the ad is shown in the popup activity. The first test walks
 * through load, show, impression, click and close. The second checks the load and landscape guards
 * and that hiding for today stops later loads of the unit. Callbacks are recorded as strings in
 * events, and the popup's activity controller is kept so the After step can tear it down.
 */
package io.adrop.ads.calleNix

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.adrop.ads.R
import io.adrop.ads.model.AdropErrorCode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import support.Sdk
import support.StandInTest
import webview.AdCache

@RunWith(RobolectricTestRunner::class)
class AdropCalleNixTest : StandInTest() {
    /**
     * The cache ids of the server's two popup-unit ads; 5001 and 5002 are their creative ids.
     */
    private val ids = listOf("ad:popup-unit_5001", "ad:popup-unit_5002")
    private val events = mutableListOf<String>()
    private val listener = object : AdropCalleNixListener {
        override fun onAdReceived(ad: AdropCalleNix) { events += "received" }
        override fun onAdFailedToReceive(ad: AdropCalleNix, errorCode: AdropErrorCode) { events += "$errorCode" }
        override fun onAdImpression(ad: AdropCalleNix) { events += "impression" }
        override fun onAdClicked(ad: AdropCalleNix) { events += "clicked" }
        override fun onAdDidPresentFullScreen(ad: AdropCalleNix) { events += "presented" }
        override fun onAdDidDismissFullScreen(ad: AdropCalleNix) { events += "dismissed" }
        override fun onAdFailedToShowFullScreen(ad: AdropCalleNix, errorCode: AdropErrorCode) { events += "$errorCode" }
    }
    /**
     * Null when a test never shows the popup, so the After step then has nothing to close.
     */
    private var popup: ActivityController<AdropCalleNixActivity>? = null

    @After
    fun closePopup() {
        popup?.pause()?.destroy() // cancels the popup's timers
    }

    /**
     * Each call makes a fresh ad object, so the hide-for-today failure at the end of the second
     * test shows that the hidden state outlives the object.
     */
    private fun newAd() = AdropCalleNix(activity, "popup-unit").apply { calleNixListener = listener }

    /** Waits for the creatives' web views, then does the renderer's part for each page. */
    private fun finishPages() {
        Sdk.idleUntil(what = "the creatives' web views") { ids.all { AdCache.getWebView(it) != null } }
        // No callback may arrive before any page has finished.
        assertEquals(listOf<String>(), events)
        ids.forEach { id ->
            val view = AdCache.getWebView(id)!!
            shadowOf(view).webViewClient.onPageFinished(view, "https://ads.example")
            // Lets the callbacks posted by onPageFinished run before the check.
            Sdk.idleFor(0)
            assertEquals(listOf("received"), events) // once the first page has loaded
        }
    }

    private fun show(ad: AdropCalleNix): AdropCalleNixActivity {
        ad.show(activity)
        // show only starts an activity, so the test builds that activity from the started intent
        // to run it under Robolectric.
        popup = Robolectric.buildActivity(AdropCalleNixActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        return popup!!.get().also { Sdk.idleUntil(what = "the entry animation") { it.isEntered } }
    }

    @Test
    fun loadShowImpressionClickAndClose() {
        val ad = newAd()
        ad.load()
        finishPages()
        assertTrue(ad.isLoaded)
        assertEquals(listOf("5001", "5002"), ad.getCreativeIds())
        // AD_TRY is the only event sent while loading.
        assertEquals(listOf("AD_TRY" to "AD_TRY@popup-unit"), server.invokes)

        val shown = show(ad)
        val pager = shown.findViewById<RecyclerView>(R.id.adrop_popup_ads)
        assertEquals(2, pager.adapter!!.itemCount)
        assertEquals(View.VISIBLE, shown.findViewById<View>(R.id.adrop_popup_ad_count).visibility)
        assertEquals("1", shown.findViewById<TextView>(R.id.adrop_popup_ad_current).text)
        assertEquals("2", shown.findViewById<TextView>(R.id.adrop_popup_ad_size).text)

        // The first page, shown for 500 ms, reports one impression; a resume schedules it again.
        Sdk.idleUntil(what = "the impression") { "impression" in events }
        // Pause and resume schedule the impression timer again; waiting 700 ms, past its 500 ms,
        // lets that timer run before the invokes are checked.
        popup!!.pause().resume()
        Sdk.idleFor(700)
        // A link followed twice in the first creative: the URL opens, one click is reported.
        val view = AdCache.getWebView(ids[0])!!
        repeat(2) { shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, "https://adv.example/popup1") }
        assertEquals("https://adv.example/popup1", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
        // Three invokes: AD_TRY from the load, then a single AD_IMPR and a single AD_CLICK for the
        // first creative, despite the resume and the repeated link.
        Sdk.idleUntil(what = "the events") { server.invokes.size == 3 }
        assertEquals(
            listOf("AD_TRY" to "AD_TRY@popup-unit", "AD_IMPR" to "${ids[0]}@popup-unit", "AD_CLICK" to "${ids[0]}@popup-unit"),
            server.invokes
        )

        shown.findViewById<View>(R.id.adrop_popup_ad_close).performClick()
        Sdk.idleUntil(what = "the dismissal") { "dismissed" in events }
        assertTrue(shown.isFinishing)
        // presented comes from show and precedes the impression; dismissed follows the close
        // button.
        assertEquals(listOf("received", "presented", "impression", "clicked", "dismissed"), events)
    }

    @Test
    fun hideForTodayMakesTheNextLoadOfTheUnitFail() {
        val ad = newAd()
        ad.load()
        // A second load while the first is still running fails with AD_LOADING; idleFor(0) lets
        // that callback arrive before the check.
        ad.load()
        Sdk.idleFor(0)
        assertEquals(listOf("${AdropErrorCode.ERROR_CODE_AD_LOADING}"), events)
        events.clear()
        finishPages()
        // Loading again after a successful load reports AD_LOAD_DUPLICATED.
        ad.load()
        // Under landscape qualifiers, show fails with LANDSCAPE_UNSUPPORTED; portrait is restored
        // right after so the later show can succeed.
        RuntimeEnvironment.setQualifiers("+land")
        ad.show(activity)
        RuntimeEnvironment.setQualifiers("+port")
        Sdk.idleFor(0)
        assertEquals(
            listOf("received", "${AdropErrorCode.ERROR_CODE_AD_LOAD_DUPLICATED}", "${AdropErrorCode.ERROR_CODE_LANDSCAPE_UNSUPPORTED}"),
            events
        )
        events.clear()

        val shown = show(ad)
        Sdk.idleUntil(what = "the impression") { "impression" in events }
        // The not-again-today button closes the popup and marks popup-unit as hidden.
        shown.findViewById<View>(R.id.adrop_popup_ad_not_again_today).performClick()
        Sdk.idleUntil(what = "the dismissal") { "dismissed" in events }
        assertTrue(shown.isFinishing)
        events.clear()

        // The hidden unit fails without a request; another unit is still asked for (and not filled).
        newAd().load()
        // other-unit has no ad on the server, so it fails with NO_FILL after an actual request.
        AdropCalleNix(activity, "other-unit").apply { calleNixListener = listener }.load()
        Sdk.idleUntil(what = "both loads") { events.size == 2 }
        // Compared as a set because the two failures can arrive in either order.
        assertEquals(setOf("${AdropErrorCode.ERROR_CODE_AD_HIDE_FOR_TODAY}", "${AdropErrorCode.ERROR_CODE_AD_NO_FILL}"), events.toSet())
        val requested = server.requests.filter { it.operationName == "RequestAds" }.map { it.input.getString("cid") }
        // The hidden unit's load made no RequestAds call. The two requests are the first
        // popup-unit load, since the guarded loads were refused, and other-unit.
        assertEquals(listOf("popup-unit", "other-unit"), requested)
    }
}
