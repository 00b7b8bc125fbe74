/*
 * Timer task that, when fired, posts the access point's logo-out animation to the shared executor
 * instead of running it on the timer thread.
 */
package activity

import io.adrop.ads.access.AdropAccessPoint

import java.util.TimerTask

import app.ads.AdropManager

class IntroTask(private val accessPoint: AdropAccessPoint) : TimerTask() {
    override fun run() {
        AdropManager.get().executor.execute { runLogoOut(accessPoint) }
    }

    companion object {
        private fun runLogoOut(accessPoint: AdropAccessPoint) {
            AdropAccessPoint.animateLogoOut(accessPoint)
        }
    }
}
