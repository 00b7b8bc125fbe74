/*
 * Tests AdropSplashAdActivity's two-launch cycle. A first launch has no stored creative, reports
 * AD_NO_FILL and closes, while in the background it fetches an ad and stores its txId, unit, image
 * URL and image file; the next launch shows that stored image, reports one impression and closes.
 * Every close starts NextActivity. The AdropSplashAd created in the test receives the callbacks of
 * launches made separately through Robolectric, and a later instance with shouldSkip returning
 * true is logged once the first one's listener is cleared.
 */
package io.adrop.ads.splash

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import app.splash.SplashAdRequest
import io.adrop.ads.R
import io.adrop.ads.model.AdropErrorCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import support.Sdk
import support.StandInTest

/** The activity src/test/res names as adrop_splash_ad_next_activity (the unit there is splash-unit). */
class NextActivity : Activity()

@RunWith(RobolectricTestRunner::class)
class AdropSplashAdActivityTest : StandInTest() {
    private val events = mutableListOf<String>()
    private val listener = object : AdropSplashAdListener {
        override fun onAdReceived(ad: AdropSplashAd) { events += "received" }
        override fun onAdFailedToReceive(ad: AdropSplashAd, errorCode: AdropErrorCode) { events += "failed $errorCode" }
        override fun onAdImpression(ad: AdropSplashAd) { events += "impression" }
        override fun onAdClose(ad: AdropSplashAd, impressed: Boolean) { events += "close $impressed" }
    }

    /**
     * setup runs create, start and resume, so the splash flow begins at once.
     */
    private fun launch(): AdropSplashAdActivity =
        Robolectric.buildActivity(AdropSplashAdActivity::class.java).setup().get()

    /**
     * Pops the next started intent and checks that it targets NextActivity.
     */
    private fun assertNextActivityStarted() =
        assertEquals(NextActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

    @Test
    fun firstLaunchStoresTheCreativeAndTheNextLaunchShowsIt() {
        val ad = AdropSplashAd(app).apply { splashAdListener = listener }

        val first = launch()
        // Two events: the no-fill failure and a close with impressed false.
        Sdk.idleUntil(what = "close") { events.size == 2 }
        assertEquals(listOf("failed ${AdropErrorCode.ERROR_CODE_AD_NO_FILL}", "close false"), events)
        assertTrue(first.isFinishing)
        assertNextActivityStarted()
        val prefs = app.getSharedPreferences("io.adrop.ads.splash_ad", Context.MODE_PRIVATE)
        val imageUrl = "${server.address}/files/splash.png"
        // All three must hold: the AD_TRY report, the stored txId, and a non-empty image file at
        // the path SplashAdRequest derives from the URL.
        Sdk.idleUntil(what = "AD_TRY and the stored creative") {
            "AD_TRY" to "AD_TRY@splash-unit" in server.invokes &&
                prefs.getString("adrop_splash_ad_tx_id", "") == "ad:splash-unit_6001" &&
                SplashAdRequest(app, "splash-unit").imageFileFor(imageUrl)!!.length() > 0
        }
        assertEquals("splash-unit", prefs.getString("adrop_splash_ad_unit_id", ""))
        assertEquals(imageUrl, prefs.getString("adrop_splash_ad_creative", ""))

        // Cleared so the list below holds only the second launch's events.
        events.clear()
        val second = launch()
        Sdk.idleUntil(what = "received") { events.isNotEmpty() }
        assertNotNull(second.findViewById<ImageView>(R.id.adrop_splash_ad_image).drawable)
        assertEquals("splash-unit", ad.unitId)
        assertEquals("6001", ad.creativeId)
        // The 5 s timeout bounds how long the shown ad may stay up before it closes.
        Sdk.idleUntil(timeoutMs = 5_000, what = "close") { "close true" in events }
        assertEquals(listOf("received", "impression", "close true"), events)
        // One impression, reported with the stored txId and unit.
        assertEquals(listOf("ad:splash-unit_6001@splash-unit"), server.invokes.filter { it.first == "AD_IMPR" }.map { it.second })
        assertTrue(second.isFinishing)
        assertNextActivityStarted()

        // shouldSkip closes the ad at once, before it shows.
        ad.splashAdListener = null
        events.clear()
        // A fresh AdropSplashAd whose lambda always returns true, with the test's listener on it.
        AdropSplashAd(app) { true }.apply { splashAdListener = listener }
        val third = launch()
        // Leaves 700 ms of real time for the skip path to run.
        Sdk.idleFor(700)
        assertEquals("close false", events.first())
        assertTrue(third.isFinishing)
        assertNextActivityStarted()
        // Still one AD_IMPR in all, so the skipped launch reported none.
        assertEquals(1, server.invokes.count { it.first == "AD_IMPR" })
    }
}
