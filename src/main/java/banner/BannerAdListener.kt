/*
 * Visibility callback for a banner that starts its impression timer when more than half of the
 * host view is on screen, and stops the timer on hide.
 */
package banner

import android.graphics.Rect

import io.adrop.ads.banner.AdropBanner

import app.ui.Callback

class BannerAdListener(private val banner: AdropBanner) : Callback {
    override fun onShow() {
        // Percentage of the host view that is visible on screen, -1 if unknown
        var visibilityRatio = -1
        val host = banner.host ?: return
        if (host.isShown) {
            val rect = Rect()
            host.getGlobalVisibleRect(rect)
            val visiblePixels = rect.width() * rect.height()
            val totalPixels = host.width * host.height
            // Example: a 200x100 host with a 200x60 visible rect gives 12000*100/20000 = 60, which
            // passes; a zero-size host stays at -1.
            visibilityRatio = if (totalPixels != 0) (visiblePixels * 100) / totalPixels else -1
        }
        if (visibilityRatio > 50) {
            banner.startImpressionTimer()
        }
    }

    override fun onHide() {
        banner.stopImpressionTimer()
    }
}
