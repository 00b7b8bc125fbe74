package app.ads

import errors.DiskCache

/**
 * Builds the manager's background scope.
 */
object DiskCacheFactory : () -> DiskCache {
    override fun invoke(): DiskCache {
        return DiskCache()
    }
}
