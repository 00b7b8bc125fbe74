/*
 * Removes the saved splash unit id, transaction id and creative, then deletes the cached splash
 * images.
 */
package app.splash

internal class ClearSplashStateAction(private val splashAd: SplashAdRequest) {
    fun run() {
        splashAd.prefs().edit()
            .remove("adrop_splash_ad_unit_id")
            .remove("adrop_splash_ad_tx_id")
            .remove("adrop_splash_ad_creative")
            .commit()

        SplashAdRequest.deleteCachedImages(splashAd)
    }
}
