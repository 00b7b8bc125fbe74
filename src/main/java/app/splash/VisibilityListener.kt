/*
 * Starts the splash view's timer only when more than half of its area is on screen. On hide it
 * stops the timer and releases the view once it has left the window.
 */
package app.splash

import android.graphics.Rect
import app.ui.Callback
import io.adrop.ads.splash.AdropSplashAdView

/**
 * 표시 시 50% 초과 노출이면 타이머를 시작하고,
 * 숨김 시 타이머를 중지하며 윈도우에서 분리된 경우 View를 해제한다.
 */
class VisibilityListener(
    val adView: AdropSplashAdView,
) : Callback {
    override fun onShow() {
        val visibleRatio = if (adView.isShown) {
            val rect = Rect()
            adView.getGlobalVisibleRect(rect)
            val viewArea = adView.width * adView.height
            // The ratio is an integer percentage. A 200x60 visible rect on a 200x100 view gives
            // 12000*100/20000 = 60, which starts the timer, while exactly 50 does not. A hidden or
            // zero-sized view gives -1.
            if (viewArea != 0) {
                (rect.width() * rect.height()) * 100 / viewArea
            } else {
                -1
            }
        } else {
            -1
        }
        if (visibleRatio > 50) {
            adView.startTimer()
        }
    }

    override fun onHide() {
        adView.stopTimer()
        if (!adView.isAttachedToWindow) {
            adView.release()
        }
    }
}
