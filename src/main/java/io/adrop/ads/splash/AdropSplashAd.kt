/*
 * Represents one splash ad and relays its events to splashAdListener. Construction registers
 * SplashLifecycleCallbacks on the application, passing along this ad and the optional shouldSkip
 * predicate. postEvent moves each event onto AdropManager's executor, where handleEvent turns
 * VALID, INVALID, CLOSE and AD_IMPR into listener calls and ignores every other event. close()
 * only has an effect while activity is bound.
 */
package io.adrop.ads.splash

import android.app.Application
import app.ads.AdropManager
import io.adrop.ads.model.AdropErrorCode
import profile.AdEventType
import app.splash.SplashLifecycleCallbacks

/**
 * Full-screen splash ad.
 */
class AdropSplashAd(
    application: Application,
    shouldSkip: ((AdropSplashAd) -> Boolean)? = null
) {
    var splashAdListener: AdropSplashAdListener? = null

    /**
     * close() goes through this reference, so close() does nothing while it is null.
     */
    internal var activity: AdropSplashAdActivity? = null

    var unitId = ""
        internal set

    var creativeId = ""
        internal set

    var isClosed = false
        private set

    init {
        // The callbacks are registered once per instance, in the constructor, and shouldSkip is
        // handed over unchanged.
        application.registerActivityLifecycleCallbacks(SplashLifecycleCallbacks(this, shouldSkip))
    }

    fun close() {
        activity?.finishAd()
    }

    internal fun postEvent(event: AdEventType, errorCode: AdropErrorCode?, impressed: Boolean?) {
        val ad = this@AdropSplashAd
        // Listener methods run on the executor, not on the thread that posted the event.
        AdropManager.get().executor.execute {
            handleEvent(event, ad, errorCode, impressed)
        }
    }

    companion object {
        private fun handleEvent(
            event: AdEventType,
            ad: AdropSplashAd,
            errorCode: AdropErrorCode?,
            impressed: Boolean?
        ) {
            when (event) {
                AdEventType.VALID -> {
                    ad.splashAdListener?.onAdReceived(ad)
                }

                AdEventType.INVALID -> {
                    // An INVALID event without an error code is reported as ERROR_CODE_AD_NO_FILL.
                    ad.splashAdListener?.onAdFailedToReceive(ad, errorCode ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL)
                }

                AdEventType.CLOSE -> {
                    // isClosed is set before the listener runs, so onAdClose already sees it as
                    // true; a null impressed is reported as false.
                    ad.isClosed = true
                    ad.splashAdListener?.onAdClose(ad, impressed ?: false)
                }

                AdEventType.AD_IMPR -> {
                    ad.splashAdListener?.onAdImpression(ad)
                }

                else -> {
                    //intentionally doing nothing.
                }
            }
        }
    }
}
