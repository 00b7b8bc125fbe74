package app.ads

import adrop.ads.AdropConfigManager

/**
 * Builds the config manager from the manager's context, so it must run after Adrop.initialize
 * has stored that context.
 */
class NetworkClientFactory(private val manager: AdropManager) : () -> AdropConfigManager {
    override fun invoke(): AdropConfigManager {
        return AdropConfigManager(manager.context)
    }
}
