/*
 * Tests a banner against the local ad server and activity that the StandInTest base provides. The
 * first test covers a load that shows the creative, reports one impression and opens a clicked
 * link. The second covers units that return no ad or an ad of the wrong format, and the third a
 * banner recreated after a configuration change. Each test records listener callbacks as strings
 * in events, and reads what the server received from server.invokes and server.requests. The
 * banner helper sizes the host by hand so the banner can count as shown in full.
 */
package io.adrop.ads.banner

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup.LayoutParams
import app.ads.AdropManager
import io.adrop.ads.model.AdropErrorCode
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import support.Sdk
import support.StandInTest
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AdropBannerTest : StandInTest() {
    private val events = mutableListOf<String>()
    private val listener = object : AdropBannerListener {
        override fun onAdReceived(banner: AdropBanner) { events += "received" }
        override fun onAdClicked(banner: AdropBanner) { events += "clicked" }
        override fun onAdImpression(banner: AdropBanner) { events += "impression" }
        override fun onAdFailedToReceive(banner: AdropBanner, errorCode: AdropErrorCode) { events += "failed $errorCode" }
    }

    private fun banner(unit: String) = AdropBanner(activity, unit).also {
        it.listener = listener
        activity.setContentView(it, LayoutParams(320, 100))
        // Robolectric's WebView has no renderer to take its frame (WebView.setFrame goes to the
        // provider), so the test gives the host its size.
        it.host!!.apply { right = 320; bottom = 100 }
    }

    @Test
    fun loadShowsTheCreativeReportsOneImpressionAndOpensAClickedLink() {
        val config = JSONObject(File("stubs/data/config.json").readText())
        // Waits until the remote config has reached the network client, because the page built
        // below uses its display tag and macro.
        Sdk.idleUntil(what = "the remote config") { AdropManager.get().networkClient.displayTag == config.getString("displayTag") }
        val banner = banner("banner-unit")
        banner.load()
        Sdk.idleUntil(what = "onAdReceived") { "received" in events }
        assertEquals("1001", banner.creativeId)
        // Each invoke is a pair of an event name and an id@unit string; for AD_TRY the id part is
        // the event name itself.
        Sdk.idleUntil(what = "AD_TRY") { server.invokes.isNotEmpty() } // sent alongside the request
        assertEquals("AD_TRY" to "AD_TRY@banner-unit", server.invokes.first())
        val host = banner.host!!
        val creative = "<a href='https://adv.example/banner'><img src='${server.address}/files/splash.png'></a>"
        // The page is the config's display tag with its macro replaced by the creative: a tag
        // holding the macro once gets the anchor-and-image markup in its place.
        val page = config.getString("displayTag").replace(config.getString("displayTagMacro"), creative)
        Sdk.idleUntil(what = "the creative") { shadowOf(host).lastLoadDataWithBaseURL?.data == page }

        // Shown in full: the 500 ms timer runs once; later checks find the impression already sent.
        Sdk.idleUntil(what = "onAdImpression") { "impression" in events }
        // Waits a real second, well past the 500 ms timer, so a second impression, if one were
        // scheduled, would appear in events.
        val later = System.currentTimeMillis() + 1_000
        Sdk.idleUntil(what = "a second") { System.currentTimeMillis() > later }
        assertEquals(listOf("received", "impression"), events)
        // The impression id joins unit and creative id as ad:banner-unit_1001, followed by @ and
        // the unit.
        assertEquals(1, server.invokes.count { it == "AD_IMPR" to "ad:banner-unit_1001@banner-unit" })

        // Calls the banner's WebViewClient directly, as the renderer would when the link is
        // followed.
        shadowOf(host).webViewClient.shouldOverrideUrlLoading(host, "https://adv.example/banner")
        // The link is opened through the application as an ACTION_VIEW intent, so the
        // application's shadow records it.
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://adv.example/banner", opened.dataString)
        // refreshWhenClicked (on by default) loads the banner again.
        Sdk.idleUntil(what = "the reload") { events.count { it == "received" } == 2 }
        assertEquals(listOf("received", "impression", "clicked", "received"), events)
        Sdk.idleUntil(what = "AD_CLICK") { ("AD_CLICK" to "ad:banner-unit_1001@banner-unit") in server.invokes }
        // Two RequestAd calls: the first load and the reload that followed the click.
        assertEquals(2, server.requests.count { it.operationName == "RequestAd" })
        banner.destroy()
    }

    @Test
    fun noFillAndWrongFormatFailWithNoFill() {
        // unknown-unit gets no ad from the server and banner-wrong-format gets an ad in another
        // format; the test expects both to report no fill.
        val banners = listOf(banner("unknown-unit"), banner("banner-wrong-format"))
        banners[0].load()
        Sdk.idleUntil(what = "no fill") { events.isNotEmpty() }
        // The second load starts only after the first failure has arrived, so the events stay in
        // banner order.
        banners[1].load()
        Sdk.idleUntil(what = "wrong format") { events.size == 2 }
        assertEquals(List(2) { "failed ${AdropErrorCode.ERROR_CODE_AD_NO_FILL}" }, events)
        // The rejected ad is neither kept nor shown.
        Sdk.idleFor(100)
        // creativeId stays empty for the rejected ad.
        assertEquals("", banners[1].creativeId)
        assertNull(shadowOf(banners[1].host!!).lastLoadDataWithBaseURL)
        banners.forEach { it.destroy() } // no impression timer of theirs reports into the next test
    }

    @Test
    fun aBannerRecreatedAfterAConfigurationChangeShowsTheCachedAd() {
        // These banners keep the activity's default layout; this test checks only which page is
        // loaded and how many requests were made.
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        fun bannerIn(activity: Activity) = AdropBanner(activity, "banner-unit").also {
            it.listener = listener
            activity.setContentView(it)
        }
        val first = bannerIn(controller.get())
        first.load()
        Sdk.idleUntil(what = "the creative") { shadowOf(first.host!!).lastLoadDataWithBaseURL != null }
        val page = shadowOf(first.host!!).lastLoadDataWithBaseURL.data

        // The old banner is detached while the activity changes configuration: its ad is cached.
        controller.recreate()
        val second = bannerIn(controller.get())
        second.load()
        Sdk.idleUntil(what = "the cached creative") { shadowOf(second.host!!).lastLoadDataWithBaseURL?.data == page }
        assertEquals(listOf("received", "received"), events)
        // Only one RequestAd for two loads, so the second banner's received came from the cached
        // ad.
        assertEquals(1, server.requests.count { it.operationName == "RequestAd" })
    }
}
