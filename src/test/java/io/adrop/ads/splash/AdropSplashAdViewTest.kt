/*
 * Tests AdropSplashAdView, the view form of the splash ad, against the local AdServer: the cycle
 * where a first load stores a creative and the next load shows it, a stored state for another unit
 * being ignored, and an image file that does not decode being rejected. State lives in the
 * io.adrop.ads.splash_ad preferences under unit id, txId and creative URL keys, with the image
 * kept in the file SplashAdRequest maps the URL to; storeState writes the keys directly so a test
 * can start from a known state. isClosed and the callbacks show how each load ended.
 */
package io.adrop.ads.splash

import android.content.Context
import android.os.Looper
import android.view.ViewGroup.LayoutParams
import app.splash.SplashAdRequest
import app.ui.ImageLoader
import io.adrop.ads.model.AdropErrorCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import support.Sdk
import support.StandInTest
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdropSplashAdViewTest : StandInTest() {
    private val events = mutableListOf<String>()
    private val listener = object : AdropSplashAdViewListener {
        override fun onAdReceived(ad: AdropSplashAdView) { events += "received" }
        override fun onAdFailedToReceive(ad: AdropSplashAdView, errorCode: AdropErrorCode) { events += "failed $errorCode" }
        override fun onAdImpression(ad: AdropSplashAdView) { events += "impression" }
        override fun onAdClose(ad: AdropSplashAdView, impressed: Boolean) { events += "close $impressed" }
    }

    /** What a first load stores for splash-unit, with the given creative URL. */
    private fun storeState(url: String) {
        // commit writes synchronously, so a load started right after sees these values.
        app.getSharedPreferences("io.adrop.ads.splash_ad", Context.MODE_PRIVATE).edit()
            .putString("adrop_splash_ad_unit_id", "splash-unit")
            .putString("adrop_splash_ad_tx_id", "ad:splash-unit_6001")
            .putString("adrop_splash_ad_creative", url)
            .commit()
    }

    @Test
    fun firstLoadStoresTheCreativeAndTheNextLoadShowsIt() {
        val first = AdropSplashAdView(activity, "splash-unit").apply { listener = this@AdropSplashAdViewTest.listener }
        first.load()
        // Nothing is stored yet, so the first load fails with no fill and closes unimpressed.
        Sdk.idleUntil(what = "close") { events.size == 2 }
        assertEquals(listOf("failed ${AdropErrorCode.ERROR_CODE_AD_NO_FILL}", "close false"), events)
        assertTrue(first.isClosed)
        val prefs = app.getSharedPreferences("io.adrop.ads.splash_ad", Context.MODE_PRIVATE)
        Sdk.idleUntil(what = "AD_TRY and the stored creative") {
            "AD_TRY" to "AD_TRY@splash-unit" in server.invokes &&
                prefs.getString("adrop_splash_ad_tx_id", "") == "ad:splash-unit_6001" &&
                SplashAdRequest(app, "splash-unit").imageFileFor("${server.address}/files/splash.png")!!.length() > 0
        }

        events.clear()
        val second = AdropSplashAdView(activity, "splash-unit").apply { listener = this@AdropSplashAdViewTest.listener }
        // Unlike the first, this view is put on screen at 200 by 100 before it loads.
        activity.setContentView(second, LayoutParams(200, 100))
        second.load()
        Sdk.idleUntil(what = "received") { events.isNotEmpty() }
        assertEquals(listOf("received"), events)
        // The stored image was decoded into the view's drawable.
        assertNotNull(second.drawable)
        assertEquals("ad:splash-unit_6001", second.getTxId())
        // Creative id 6001 is the part of the txId ad:splash-unit_6001 after the underscore.
        assertEquals("6001", second.getCreativeId())
        Sdk.idleUntil(what = "close") { "close true" in events }
        assertEquals(listOf("received", "impression", "close true"), events)
        assertTrue(second.isClosed)
        // The impression is reported asynchronously, so the test waits for it before requiring
        // exactly one.
        Sdk.idleUntil(what = "AD_IMPR") { server.invokes.any { it.first == "AD_IMPR" } }
        assertEquals(listOf("ad:splash-unit_6001@splash-unit"), server.invokes.filter { it.first == "AD_IMPR" }.map { it.second })
        // Untracked: the 200 ms visibility check no longer reposts itself.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
    }

    @Test
    fun aStateStoredForAnotherUnitIsNotShown() {
        val url = "${server.address}/files/splash.png"
        // The stored state names splash-unit and points at a real image.
        storeState(url)
        // Copies a valid PNG from the stubs data folder to the file the URL maps to.
        SplashAdRequest(app, "splash-unit").imageFileFor(url)!!.writeBytes(File("stubs/data/splash.png").readBytes())

        // other-unit ignores splash-unit's stored state and reports no fill.
        AdropSplashAdView(activity, "other-unit").apply { listener = this@AdropSplashAdViewTest.listener }.load()
        Sdk.idleUntil(what = "close") { events.size == 2 }
        assertEquals(listOf("failed ${AdropErrorCode.ERROR_CODE_AD_NO_FILL}", "close false"), events)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy BitmapFactory decodes any bytes
    fun anImageThatDoesNotDecodeIsNeitherStoredNorShown() {
        // A JSON file from the server, which does not decode as an image.
        val url = "${server.address}/files/config.json"
        val file = SplashAdRequest(app, "splash-unit").imageFileFor(url)!!
        // Downloading bytes that do not decode leaves no file at the mapped path.
        ImageLoader.download(app, url) {}
        assertFalse(file.exists())

        storeState(url)
        // Undecodable bytes written straight to the image path; the load then fails with
        // ERROR_CODE_INTERNAL rather than no fill.
        file.writeText("not an image")
        AdropSplashAdView(activity, "splash-unit").apply { listener = this@AdropSplashAdViewTest.listener }.load()
        Sdk.idleUntil(what = "close") { events.size == 2 }
        assertEquals(listOf("failed ${AdropErrorCode.ERROR_CODE_INTERNAL}", "close false"), events)
    }
}
