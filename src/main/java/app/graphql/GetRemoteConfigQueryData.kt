package app.graphql

import com.apollographql.apollo3.api.Query

/**
 * GraphQL response type
 * */
public data class GetRemoteConfigQueryData(
  public val config: RemoteConfig?,
) : Query.Data
