/*
 * Timer task that, when fired, posts the access point's profile-in animation to the shared
 * executor instead of running it on the timer thread.
 */
package activity

import io.adrop.ads.access.AdropAccessPoint

import java.util.TimerTask

import app.ads.AdropManager

class ExpiryTask(private val accessPoint: AdropAccessPoint) : TimerTask() {
    override fun run() {
        AdropManager.get().executor.execute { runExpiry(accessPoint) }
    }

    companion object {
        private fun runExpiry(accessPoint: AdropAccessPoint) {
            AdropAccessPoint.animateProfileIn(accessPoint)
        }
    }
}
