/*
 * Watches activity lifecycles for the splash ad activity. On creation it attaches the activity to
 * the splash ad, copies the request's unit and creative ids, and routes the activity's result
 * callback to splashAd.postEvent. It then closes the ad at once if shouldSkip approves. On
 * destruction it detaches the activity.
 */
package app.splash

import android.app.Activity
import android.app.Application
import android.os.Bundle
import io.adrop.ads.splash.AdropSplashAd
import io.adrop.ads.splash.AdropSplashAdActivity

internal class SplashLifecycleCallbacks(
    private val splashAd: AdropSplashAd,
    private val shouldSkip: ((AdropSplashAd) -> Boolean)?
) : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is AdropSplashAdActivity) {
            splashAd.activity = activity
            splashAd.unitId = activity.adRequest?.unitId ?: ""
            splashAd.creativeId = activity.adRequest?.creativeId ?: ""
            // The callback is wired before the skip check, so events raised while closing still
            // reach postEvent.
            activity.resultCallback = { event, errorCode, impressed ->
                splashAd.postEvent(event, errorCode, impressed)
            }

            if (shouldSkip?.invoke(splashAd) == true) {
                splashAd.close()
            }
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity is AdropSplashAdActivity) {
            // Detaching the activity keeps the splash ad from holding a destroyed activity.
            splashAd.activity = null
        }
    }

    override fun onActivityStarted(activity: Activity) { }
    override fun onActivityResumed(activity: Activity) { }
    override fun onActivityPaused(activity: Activity) { }
    override fun onActivityStopped(activity: Activity) { }
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) { }
}
