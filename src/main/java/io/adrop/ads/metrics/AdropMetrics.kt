package io.adrop.ads.metrics

import app.ads.AdropManager
import ads.data.MetricThrottle
import ads.data.PropertySaver
import config.PreferenceStore
import java.util.concurrent.ConcurrentHashMap

/**
 * AdropMetrics is a singleton object that provides methods to log events and set properties.
 */
object AdropMetrics {

    /**
     * When each event (by the CRC32 of its name and params) was last sent.
     */
    internal val lastSentTimes = ConcurrentHashMap<Long, Long>()

    /**
     * Sets a property with a given key and value.
     *
     * @param key The key of the property to be set.
     * @param value The value of the property to be set.
     */
    @JvmStatic
    fun setProperty(key: String, value: String) {
        val manager = AdropManager.get()
        // If the preference store cannot be built from the SDK context, the property is dropped
        // silently and nothing is queued.
        val prefs = try {
            PreferenceStore(manager.context)
        } catch (e: Exception) {
            return
        }
        // The write runs on the disk cache executor, so the call returns before the property is
        // stored.
        manager.diskCache.launch { PropertySaver(prefs, key, value, manager).save() }
    }

    /**
     * Logs an event with a given name and parameters.
     *
     * @param name The name of the event to be logged.
     * @param params The parameters of the event to be logged. Defaults to null.
     */
    @JvmStatic
    fun logEvent(name: String, params: AdropEventParam? = null) {
        // Reading the context is a readiness probe: when it throws, the event is dropped instead
        // of crashing the caller.
        try {
            AdropManager.get().context
        } catch (e: Exception) {
            return
        }
        // Events without parameters are sent with an empty JSON object rather than null.
        val data = params?.toString() ?: "{}"
        // Runs on the SDK's background scope, whose exception handler logs failures inside the
        // throttle.
        AdropManager.get().diskCache.launch { MetricThrottle(name, data).throttle() }
    }
}
