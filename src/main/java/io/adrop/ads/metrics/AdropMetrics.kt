package io.adrop.ads.metrics

import core.SdkManager
import ads.data.MetricThrottle
import ads.data.PropertySaver
import errors.ExecutorHolder
import errors.SafeExecuteLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import storage.PreferenceStore
import java.util.concurrent.ConcurrentHashMap

/**
 * AdropMetrics is a singleton object that provides methods to log events and set properties.
 */
object AdropMetrics {

    private val properties = ConcurrentHashMap<Any, Any>()

    private val logger = ExecutorHolder(AdropMetrics::class.java)

    /**
     * Sets a property with a given key and value.
     *
     * @param key The key of the property to be set.
     * @param value The value of the property to be set.
     */
    @JvmStatic
    fun setProperty(key: String, value: String) {
        val manager = SdkManager.getInstance()
        // If the preference store cannot be built from the SDK context, the property is dropped
        // silently and nothing is queued.
        val prefs = try {
            PreferenceStore(manager.context)
        } catch (e: Exception) {
            return
        }
        // The write runs on the disk cache executor, so the call returns before the property is
        // stored.
        manager.diskCache.execute(PropertySaver(prefs, key, value, manager))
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
            SdkManager.getInstance().context
        } catch (e: Exception) {
            return
        }
        // Events without parameters are sent with an empty JSON object rather than null.
        val data = params?.toString() ?: "{}"
        // A new scope on the logger dispatcher is made for each event; failures inside the
        // throttle reach the logger's exception handler.
        CoroutineScope(logger.dispatcher).launch(
            logger.exceptionHandler,
            block = SafeExecuteLambda(MetricThrottle(name, data), logger)
        )
    }
}
