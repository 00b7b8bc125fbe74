/*
 * Keeps the SDK's global settings and its setup entry point. initialize records the production
 * flag and logs a warning when it is false. It then sets the shared AdropManager's enabled flag
 * from AdropManager.isAllowedCountry on the country list. Only when that flag is true does it
 * store the application context and pass a fetchConfigIfStale call on the manager's networkClient
 * to diskCache.launch.
 */
package io.adrop.ads

import android.app.Application
import android.util.Log
import app.ads.AdropManager

object Adrop {
    @JvmStatic
    val sdkVersion: String
        get() {
            return "0.6.2"
        }

    @JvmStatic
    var isProduction: Boolean = false
        /**
         * Outside code can read this flag but only initialize writes it.
         */
        private set

    fun initialize(context: Application, production: Boolean = false) {
        // Delegates with an empty country array.
        initialize(context, production, arrayOf())
    }

    /**
     * Initializes the Adrop SDK
     *
     * @param context application
     * @param production the state of production mode (build variant)
     * @param targetCountries country codes checked before the SDK is enabled; empty by default
     */
    fun initialize(
        context: Application,
        production: Boolean,
        targetCountries: Array<String> = arrayOf()
    ) {
        isProduction = production
        if (!isProduction) {
            val logText =
                    "\u26A0\uFE0F !!ATTENTION!! \u26A0\uFE0F\n" +
                            "Adrop is not in production mode.\n" +
                            "Please make sure that the Adrop SDK is set to production mode before deployment.\n" +
                            "Learn more: https://docs.sdk.example/get-started/android#initialize"
            Log.w("Adrop::Adrop", logText)
        }

        val manager = AdropManager.get()

        // This is reassigned on every call, so a later initialize with a rejected country list
        // turns the manager off again.
        manager.enabled = AdropManager.isAllowedCountry(targetCountries)

        if (manager.enabled) {
            // The context is stored only in the enabled branch, so a disabled manager keeps
            // whatever context it had before.
            manager.context = context
            val networkClient = manager.networkClient
            AdropManager.get().diskCache.launch { networkClient.fetchConfigIfStale() }
            manager.networkClient
        }
    }
}
