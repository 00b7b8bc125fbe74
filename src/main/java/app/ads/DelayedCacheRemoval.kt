package app.ads

import kotlinx.coroutines.delay

class DelayedCacheRemoval(private val unitId: String) {
    // Drops the cached ad three seconds later, on the main executor
    suspend fun run() {
        // The delay suspends rather than blocks, and removal is posted to the main executor.
        delay(3000)
        AdropManager.get().executor.execute { removeFromCache(unitId) }
    }

    companion object {
        fun removeFromCache(unitId: String) {
            AdCache.removeAd(unitId)
        }
    }
}
