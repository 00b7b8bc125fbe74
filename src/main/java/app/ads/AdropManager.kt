/*
 * Process-wide singleton holding the SDK's shared services: the application context, a main-thread
 * executor, a disk cache, a config client, the API and a visibility tracker. Each service is built
 * on first access by its factory object. The companion also decides whether ads may run in the
 * device's current country.
 */
package app.ads

import adrop.ads.AdropConfigManager
import android.app.Application
import android.util.Log
import app.ui.AppIdentity
import app.ui.ViewVisibilityTracker
import errors.DiskCache
import errors.HandlerExecutor
import graphql.client.AdropApi
import io.adrop.ads.Adrop
import java.util.Locale

class AdropManager {
    companion object {
        @Volatile
        private var instance: AdropManager? = null

        fun get(): AdropManager {
            // Double-checked locking ensures only one instance is created even if threads race
            // here.
            return instance ?: synchronized(this) {
                instance ?: AdropManager().also { instance = it }
            }
        }

        fun isAllowedCountry(targetCountries: Array<String>): Boolean {
            // An empty list means there is no country restriction.
            if (targetCountries.isNullOrEmpty()) return true
            val currentCountry =
                try {
                    // If the locale lookup throws, the country falls back to an empty string.
                    AppIdentity.locale.country
                } catch (e: Exception) {
                    ""
                }
            // Only the entries are uppercased. For example, ["us","KR"] matches a country of "US"
            // or "KR".
            val isInList = targetCountries.map { country -> country.uppercase(Locale.ROOT) }.contains(currentCountry)
            if (!isInList) {
                val message = "Adrop deactivated. currentCountry: $currentCountry"
                if (!Adrop.isProduction) Log.w(
                    "Adrop::${AdropManager::class.java.simpleName}",
                    message
                )
            }
            return isInList
        }
    }

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var context: Application

    val executor: HandlerExecutor by lazy(MainExecutorFactory)
    val diskCache: DiskCache by lazy(DiskCacheFactory)
    val networkClient: AdropConfigManager by lazy(NetworkClientFactory(this))
    val api: AdropApi by lazy(AdropApiFactory)
    /**
     * This is built from executor, so the first access here also creates the executor.
     */
    internal val visibilityTracker: ViewVisibilityTracker by lazy(VisibilityTrackerFactory(this))

    var enabled = true
}
