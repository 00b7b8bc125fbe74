package app.graphql

import com.apollographql.apollo3.api.Mutation

/**
 * GraphQL response type
 * */
public data class InvokeMutationData(
  public val result: InvokeResult?,
) : Mutation.Data
