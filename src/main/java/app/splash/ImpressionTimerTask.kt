/*
 * Runs when the impression timer fires. It stops the view's timer, marks the view impressed so
 * later runs return early, and queues one impression report through the disk cache if the request
 * has not recorded one. It then emits AD_IMPR followed by CLOSE.
 */
package app.splash

import app.ads.AdropManager
import io.adrop.ads.splash.AdropSplashAdView
import profile.AdEventType
import java.util.TimerTask

/**
 * 노출 타이머가 만료되면 노출을 기록하고 AD_IMPR, CLOSE 이벤트를 전달한다.
 */
class ImpressionTimerTask(
    val view: AdropSplashAdView,
) : TimerTask() {
    override fun run() {
        view.stopTimer()
        if (view.impressed) return
        view.impressed = true

        // 노출 보고
        view.adRequest?.let { request ->
            val currentTxId = view.getTxId()
            if (!request.impressionRecorded) {
                request.impressionRecorded = true
                val manager = AdropManager.get()
                manager.diskCache.launch {
                    ReportImpressionAction(manager, currentTxId, request).run()
                }
            }
        }

        // 노출 콜백 (스플래시는 노출 후 즉시 내보냄)
        view.postEvent(AdEventType.AD_IMPR, null)
        view.postEvent(AdEventType.CLOSE, null)
    }
}
