/*
 * Loads one banner end to end against a locally started ad server and waits until its listener
 * answers. The server is started and its GraphQL URL is put in a system property before
 * Adrop.initialize runs. The banner is then built inside a live Robolectric activity, load is
 * called, and the test idles until either callback fires.
 */
package example

import android.app.Activity
import io.adrop.ads.Adrop
import io.adrop.ads.banner.AdropBanner
import io.adrop.ads.banner.AdropBannerListener
import io.adrop.ads.model.AdropErrorCode
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.AdServer
import support.Sdk

/**
 * The README example: an app's part, with Robolectric as the Android host and the stand-in ad
 * server in place of the real one. Run: mvn -q test -Dtest=BannerExample
 */
@RunWith(RobolectricTestRunner::class)
class BannerExample {
    @Test
    fun loadABanner() {
        // use closes the server when the block ends, even if the wait below throws.
        AdServer().start().use { server ->
            System.setProperty("adrop.graphql.url", server.graphqlUrl)
            Adrop.initialize(RuntimeEnvironment.getApplication(), false)

            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            // Set by either callback, so the wait passes on failure too; the example shows only
            // that the banner answers.
            var answered = false
            val banner = AdropBanner(activity, "banner-unit")
            banner.listener = object : AdropBannerListener {
                override fun onAdReceived(banner: AdropBanner) {
                    println("onAdReceived: unit ${banner.unitId}, creative ${banner.creativeId}")
                    answered = true
                }

                override fun onAdFailedToReceive(banner: AdropBanner, errorCode: AdropErrorCode) {
                    println("onAdFailedToReceive: $errorCode")
                    answered = true
                }

                override fun onAdImpression(banner: AdropBanner) = println("onAdImpression")
                override fun onAdClicked(banner: AdropBanner) = println("onAdClicked")
            }
            banner.load()
            // Waits until either callback has set answered to true.
            Sdk.idleUntil(what = "the banner listener") { answered }
        }
    }
}
