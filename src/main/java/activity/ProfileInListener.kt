package activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import io.adrop.ads.access.AdropAccessPoint
import java.util.Timer

/**
 * Listens to the access point's profile-in animation; when it ends, the access point shrinks
 * (AccessPointResizeTask on a Timer thread, like the other intro steps).
 */
class ProfileInListener(private val accessPoint: AdropAccessPoint) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        Timer().schedule(AccessPointResizeTask(accessPoint), 0L)
    }
}
