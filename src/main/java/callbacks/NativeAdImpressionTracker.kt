/*
 * Sends a native ad's impression event once, when its view is shown with more than half its area
 * on screen. The loader is marked before the send is launched on the disk-cache scope.
 */
package callbacks

import android.graphics.Rect
import android.view.View
import app.ads.AdropManager
import app.ui.Callback
import io.adrop.ads.nativeAd.AdropNativeAd
import io.adrop.ads.nativeAd.AdropNativeAdView
import profile.AdEventType

internal class NativeAdImpressionTracker(
    private val adView: AdropNativeAdView,
    private val nativeAd: AdropNativeAd
) : Callback {

    override fun onShow() {
        val visibleRatio = if (adView.isShown) {
            val visibleRect = Rect()
            adView.getGlobalVisibleRect(visibleRect)

            val visibleArea = visibleRect.width() * visibleRect.height()
            val totalArea = adView.width * adView.height
            // Percent visible by integer division: a 100x200 view with 100x120 visible gives 60. A
            // hidden or zero-size view gives -1, which never passes the check.
            if (totalArea != 0) (visibleArea * 100) / totalArea else -1
        } else -1

        val loader = nativeAd.loader
        val isImpressionNotSent = !loader.impressionSent

        // The impression is reported once, when more than half of the view is visible.
        if (visibleRatio > 50 && isImpressionNotSent) {
            loader.impressionSent = true

            loader.ad?.adId?.let { adId ->
                val container = AdropManager.get()
                container.diskCache.launch { container.api.sendEvent(AdEventType.AD_IMPR, adId, loader.unitId) }
            }
        }
    }

    override fun onHide() = Unit
}
