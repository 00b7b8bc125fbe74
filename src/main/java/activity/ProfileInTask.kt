/*
 * Timer task that, when fired, posts the access point's profile-in animation to the shared
 * executor instead of running it on the timer thread.
 */
package activity

import io.adrop.ads.access.AdropAccessPoint

import java.util.TimerTask

import app.ads.AdropManager

class ProfileInTask(private val accessPoint: AdropAccessPoint) : TimerTask() {
    override fun run() {
        AdropManager.get().executor.execute { runProfileIn(accessPoint) }
    }

    companion object {
        private fun runProfileIn(accessPoint: AdropAccessPoint) {
            AdropAccessPoint.animateProfileIn(accessPoint)
        }
    }
}
