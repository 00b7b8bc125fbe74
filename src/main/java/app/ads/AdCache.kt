/*
 * Holds at most five prefetched ads keyed by unit id. An ad counts as ready only while both its
 * flag and its LRU entry remain.
 */
package app.ads

import android.util.LruCache
import app.graphql.RequestAd
import java.util.HashMap

object AdCache {
    private val entries = HashMap<String, Boolean>()
    private val cache = LruCache<String, RequestAd>(5)

    fun isReady(unitId: String): Boolean {
        val result = entries[unitId] ?: false
        return if (result) {
            // LRU eviction can drop an ad while its flag stays true, so the cache is checked too.
            cache[unitId] != null
        } else {
            false
        }
    }

    fun getAd(unitId: String): RequestAd? {
        return cache[unitId]
    }

    fun putAd(unitId: String, ad: RequestAd?) {
        // Further ads for a flagged unit are ignored until removeAd clears it.
        if (ad != null && entries[unitId] != true) {
            entries[unitId] = true
            cache.put(unitId, ad)
            // Every stored ad is scheduled for removal about three seconds later.
            AdropManager.get().diskCache.launch { DelayedCacheRemoval(unitId).run() }
        }
    }

    fun removeAd(unitId: String) {
        entries.remove(unitId)
        cache.remove(unitId)
    }
}
