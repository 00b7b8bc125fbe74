/*
 * Timer task that marks a live splash activity as impressed, reports the impression to the server
 * at most once per request, and posts AD_IMPR.
 */
package app.splash

import app.ads.AdropManager
import io.adrop.ads.splash.AdropSplashAdActivity
import profile.AdEventType
import java.util.TimerTask

internal class SplashResumeTask(private val activity: AdropSplashAdActivity, private val txId: String) : TimerTask() {
    override fun run() {
        if (activity.isFinishing || activity.isDestroyed) { return }
        if (activity.impressed) { return }

        // The flag is set first, so a later run returns early and neither reports nor posts again.
        activity.impressed = true
        val adRequest = activity.adRequest
        // impressionRecorded is kept on the request, so the server report is sent at most once for
        // each request.
        if (adRequest != null && !adRequest.impressionRecorded) {
            adRequest.impressionRecorded = true

            AdropManager.get().diskCache.launch {
                ReportImpressionAction(AdropManager.get(), txId, adRequest).run()
            }
        }

        activity.postEvent(AdEventType.AD_IMPR, null, null)
    }
}
