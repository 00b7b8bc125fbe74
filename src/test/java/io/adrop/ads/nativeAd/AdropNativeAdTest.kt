/*
 * Exercises AdropNativeAd against the local AdServer: loading into the ad's own web view,
 * ad.loader, reading every creative field, binding to an AdropNativeAdView, and the impression and
 * click reports. The load helper waits until the loader's client is an AdWebViewClient, then calls
 * onPageFinished by hand because Robolectric renders no page. Callbacks are logged with the unit
 * id so the ordering test can tell units apart. Reports carry the txId ad:native-unit_2001 after
 * the event key, that is ad:, unit id, underscore and creative id 2001.
 */
package io.adrop.ads.nativeAd

import android.content.Intent
import android.view.MotionEvent
import android.view.ViewGroup.LayoutParams
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import io.adrop.ads.model.AdropErrorCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import support.Sdk
import support.StandInTest
import webview.AdWebViewClient

@RunWith(RobolectricTestRunner::class)
class AdropNativeAdTest : StandInTest() {
    /**
     * Callbacks in arrival order, each tagged with its unit, compared as whole lists.
     */
    private val events = mutableListOf<String>()
    private val listener = object : AdropNativeAdListener {
        override fun onAdReceived(ad: AdropNativeAd) { events += "received ${ad.getUnitId()}" }
        override fun onAdClick(ad: AdropNativeAd) { events += "click" }
        override fun onAdFailedToReceive(ad: AdropNativeAd, errorCode: AdropErrorCode) { events += "failed ${ad.getUnitId()} $errorCode" }
    }

    /** Loads the unit; once the creative is in the web view, does the renderer's part (page finished). */
    private fun load(unit: String) = AdropNativeAd(activity, unit).also { ad ->
        ad.listener = listener
        ad.load()
        Sdk.idleUntil(what = "the creative in $unit's web view") { shadowOf(ad.loader).webViewClient is AdWebViewClient }
        shadowOf(ad.loader).webViewClient.onPageFinished(ad.loader, "https://ads.example")
    }

    @Test
    fun loadBindShowAndTap() {
        val ad = load("native-unit")
        Sdk.idleUntil(what = "onAdReceived") { events.isNotEmpty() }
        assertEquals(listOf("received native-unit"), events)
        // AD_TRY is the first report the server sees for a load.
        assertEquals("AD_TRY" to "AD_TRY@native-unit", server.invokes.first())
        // Icon, cover and profile image all resolve to this one file on the server.
        val file = "${server.address}/files/splash.png"
        assertTrue(ad.isLoaded)
        // Thirteen fields compared in one list; the three tag values are compared through their
        // string form.
        assertEquals(
            listOf("2001", "Native headline", "Native body", file, file, "Example advertiser", "https://adv.example",
                "Install", "https://adv.example/native", "asset-1", "{\"tier\":\"gold\"}", "{\"theme\":\"dark\"}", "{\"badge\":\"New\"}"),
            listOf(ad.creativeId, ad.getHeadline(), ad.getBody(), ad.getIcon(), ad.getCover(), ad.getAdvertiser(), ad.getAdvertiserURL(),
                ad.getCallToAction(), ad.getDestinationURL(), ad.getAsset(), "${ad.getAccountTag()}", "${ad.getCreativeTag()}", "${ad.getExtra()}"))
        assertEquals(AdropNativeAdProfile(file, "Example profile", "https://adv.example/profile"), ad.getProfile())
        assertEquals("<a href='https://adv.example/native'><img src='$file'></a>", ad.getCreative())
        // The creative HTML is exactly what was loaded into the loader web view.
        assertEquals(ad.getCreative(), shadowOf(ad.loader).lastLoadDataWithBaseURL.data)

        val headline = TextView(activity)
        val profileName = TextView(activity)
        val media = AdropMediaView(activity)
        val view = AdropNativeAdView(activity, null)
        // Icon, headline, profile name and media view are stacked inside the ad view, then
        // registered through its setters, and the ad view is placed on screen at 320 by 400.
        view.addView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(ImageView(activity).also { view.setIconView(it) }, 50, 50)
            addView(headline, 200, 50)
            addView(profileName, 200, 50)
            addView(media, 320, 200)
        })
        view.setHeadLineView(headline)
        view.setProfileNameView(profileName)
        view.setMediaView(media)
        activity.setContentView(view, LayoutParams(320, 400))
        // Binding moves the ad's loader web view into the media view, as the next line checks.
        view.setNativeAd(ad)
        assertSame(ad.loader, media.getChildAt(0))

        val impression = "AD_IMPR" to "ad:native-unit_2001@native-unit"
        Sdk.idleUntil(what = "AD_IMPR") { impression in server.invokes }

        // An ACTION_UP on a bound view counts as a tap and opens the destination URL with
        // ACTION_VIEW.
        headline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, 10f, 0))
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://adv.example/native", opened.action to opened.dataString)
        val click = "AD_CLICK" to "ad:native-unit_2001@native-unit"
        // Once the server has taken the click, later taps are not reported; the profile name opens the profile link.
        Sdk.idleUntil(what = "the click report") { ad.loader.clickReported && "click" in events }
        // The profile name opens the profile link, not the destination.
        profileName.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, 10f, 0))
        assertEquals("https://adv.example/profile", shadowOf(activity).nextStartedActivity.dataString)
        // Waits a real second so any further report would reach the server before the counts
        // below.
        val later = System.currentTimeMillis() + 1_000
        Sdk.idleUntil(what = "a second") { System.currentTimeMillis() > later }
        assertEquals(listOf("received native-unit", "click"), events)
        // Exactly one impression and one click, despite two taps and a second of tracking.
        assertEquals(listOf(1, 1), listOf(server.invokes.count { it == impression }, server.invokes.count { it == click }))
        view.destroy()
    }

    @Test
    fun loadWhileLoadingOrAfterLoadedFailsNextAdOfTheUnitLoadsNoFillOrOtherFormatFail() {
        // Six callbacks are expected in order, covering the load guards, a reload of the unit, no
        // fill and a refused format.
        val ad = AdropNativeAd(activity, "native-unit").apply { listener = this@AdropNativeAdTest.listener }
        ad.load()
        // A load while the first is pending fails with AD_LOADING before the first is received.
        ad.load()
        Sdk.idleUntil(what = "the creative") { shadowOf(ad.loader).webViewClient is AdWebViewClient }
        shadowOf(ad.loader).webViewClient.onPageFinished(ad.loader, "https://ads.example")
        Sdk.idleUntil(what = "onAdReceived") { events.size == 2 }
        // A load on an ad already loaded fails with AD_LOAD_DUPLICATED.
        ad.load()
        // A second ad of the unit (the stand-in serves the same ad id) replaces the first in the web view cache.
        load("native-unit")
        Sdk.idleUntil(what = "the second ad") { events.size == 4 }
        AdropNativeAd(activity, "unknown-unit").apply { listener = this@AdropNativeAdTest.listener }.load()
        Sdk.idleUntil(what = "no fill") { events.size == 5 }
        // A banner unit requested as native is refused with AD_NO_FILL, not a format-specific
        // code.
        load("banner-unit")
        Sdk.idleUntil(what = "the banner format refused") { events.size == 6 }
        // Prefix shared by the two native-unit failures; the codes are appended in the list below.
        val failed = "failed native-unit ERROR_CODE_AD_"
        assertEquals(
            listOf("${failed}LOADING", "received native-unit", "${failed}LOAD_DUPLICATED", "received native-unit",
                "failed unknown-unit ERROR_CODE_AD_NO_FILL", "failed banner-unit ERROR_CODE_AD_NO_FILL"),
            events)
    }
}
