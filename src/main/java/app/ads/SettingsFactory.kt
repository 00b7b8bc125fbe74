package app.ads

import graphql.client.AdropApi

/**
 * Builds the GraphQL API the manager's members share.
 */
object SettingsFactory : () -> AdropApi {
    override fun invoke(): AdropApi {
        return AdropApi()
    }
}
