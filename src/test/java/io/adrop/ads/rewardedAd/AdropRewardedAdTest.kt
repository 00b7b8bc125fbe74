/*
 * Tests AdropRewardedAd against the local AdServer: load with a cached RewardedWebView and a video
 * player, show in AdropRewardedAdActivity, then mute, reward and close driven through the page's
 * JavaScript bridge. The web view in AdCache and the player view in PlayerCache are both keyed by
 * TX; the activity stacks the player view under the web view, and closing removes both entries.
 * Rewards go to the lambda passed to show, not to the listener.
 */
package io.adrop.ads.rewardedAd

import android.view.ViewGroup
import app.reward.RewardedWebView
import app.reward.WebViewRewardBridge
import io.adrop.ads.R
import io.adrop.ads.model.AdropErrorCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import support.Sdk
import support.StandInTest
import unnamed.PlayerCache
import webview.AdCache

@RunWith(RobolectricTestRunner::class)
class AdropRewardedAdTest : StandInTest() {
    private val events = mutableListOf<String>()
    private val listener = object : AdropRewardedAdListener {
        override fun onAdReceived(ad: AdropRewardedAd) { events += "received" }
        override fun onAdFailedToReceive(ad: AdropRewardedAd, errorCode: AdropErrorCode) { events += "failed $errorCode" }
        override fun onAdImpression(ad: AdropRewardedAd) { events += "impression" }
        override fun onAdClicked(ad: AdropRewardedAd) { events += "clicked" }
        override fun onAdDidPresentFullScreen(ad: AdropRewardedAd) { events += "presented" }
        override fun onAdDidDismissFullScreen(ad: AdropRewardedAd) { events += "dismissed" }
        override fun onAdFailedToShowFullScreen(ad: AdropRewardedAd, errorCode: AdropErrorCode) { events += "not shown $errorCode" }
    }

    @Test
    fun loadShowRewardAndClose() {
        val ad = AdropRewardedAd(activity, "rewarded-unit").apply { rewardedAdListener = listener }
        ad.load()
        Sdk.idleUntil(what = "the cached web view") { AdCache.getWebView(TX) != null }
        // For a rewarded ad the cached view is a RewardedWebView, which carries the reward bridge.
        val webView = AdCache.getWebView(TX) as RewardedWebView
        // Robolectric renders no page, so the page-finished step is called by hand to complete the
        // load.
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://ads.example")
        Sdk.idleUntil(what = "onAdReceived") { "received" in events }
        assertTrue(ad.isLoaded)
        assertEquals("4001", ad.creativeId)
        // The player is prepared at load time, before show, with the video served from the server.
        val player = PlayerCache.get(TX)!!.player!!
        assertEquals("${server.address}/files/reward.mp4", player.currentMediaItem!!.localConfiguration!!.uri.toString())

        val rewards = mutableListOf<Pair<Int, Int>>()
        ad.show(activity) { type, amount -> rewards += type to amount }
        // show only starts an intent; the test builds the activity from it.
        val controller = Robolectric.buildActivity(AdropRewardedAdActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        val container = controller.get().findViewById<ViewGroup>(R.id.rewarded_container)
        // Child 0 is the player view and child 1 the web view on top of it.
        assertSame(PlayerCache.get(TX), container.getChildAt(0))
        assertSame(webView, container.getChildAt(1))
        Sdk.idleUntil(what = "AD_IMPR") { "AD_IMPR" to "$TX@rewarded-unit" in server.invokes }
        assertEquals(listOf("received", "presented", "impression"), events)

        // The page's script: mute and unmute, a reward, then close.
        val page = shadowOf(webView).getJavascriptInterface("Android") as WebViewRewardBridge
        // Saved so unmute is checked against the player's earlier volume rather than a fixed
        // value.
        val volume = player.volume
        page.mute(true)
        Sdk.idleUntil(what = "muted") { player.volume == 0f }
        page.mute(false)
        Sdk.idleUntil(what = "unmuted") { player.volume == volume }
        // The two arguments reach the show lambda as type 2 and amount 50.
        page.reward(2, 50)
        Sdk.idleUntil(what = "the reward") { rewards.isNotEmpty() }
        assertEquals(listOf(2 to 50), rewards)

        page.close()
        Sdk.idleUntil(what = "onAdDidDismissFullScreen") { "dismissed" in events }
        assertTrue(controller.get().isFinishing)
        // Close drops both cache entries for TX.
        assertNull(AdCache.getWebView(TX))
        assertNull(PlayerCache.get(TX))
        // No clicked appears, as no link was opened in this flow.
        assertEquals(listOf("received", "presented", "impression", "dismissed"), events)
    }

    @Test
    fun showBeforeLoadFails() {
        val ad = AdropRewardedAd(activity, "rewarded-unit").apply { rewardedAdListener = listener }
        // Show before any load fails with AD_EMPTY.
        ad.show(activity) { _, _ -> }
        Sdk.idleUntil { events.isNotEmpty() }
        assertEquals(listOf("not shown ${AdropErrorCode.ERROR_CODE_AD_EMPTY}"), events)
        // A failed show starts no activity.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    private companion object {
        /**
         * Cache key: ad:, the unit id, an underscore and the creative id 4001.
         */
        const val TX = "ad:rewarded-unit_4001"
    }
}
