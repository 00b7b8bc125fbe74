package app.ads

import graphql.client.AdropApi

/**
 * Builds the GraphQL API the manager's members share.
 */
object AdropApiFactory : () -> AdropApi {
    override fun invoke(): AdropApi {
        return AdropApi()
    }
}
