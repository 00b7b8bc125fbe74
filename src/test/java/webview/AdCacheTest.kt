package webview

import ads.ui.MraidWebView
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import support.Sdk

@RunWith(RobolectricTestRunner::class)
class AdCacheTest {
    @Test
    fun aLoadedViewStaysCachedWhenNothingElseHoldsItsTxId() {
        Sdk.reset()
        val view = MraidWebView(RuntimeEnvironment.getApplication(), null)
        // A txId built at run time, as one parsed from a response is, and held by nothing else.
        AdCache.loadAd(StringBuilder("ad:unit_1").toString(), view, "<html></html>") {}
        repeat(3) { System.gc(); Thread.sleep(20) }
        assertSame(view, AdCache.getWebView("ad:unit_1"))
    }
}
