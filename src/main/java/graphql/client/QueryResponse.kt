package graphql.client

import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.api.Operation
import io.adrop.ads.model.AdropErrorCode

/**
 * The outcome of one GraphQL call: the response when one arrived, whether the server refused the
 * uid ("!auid"), and the error code of a failed call.
 */
class QueryResponse<D : Operation.Data>(
    val response: ApolloResponse<D>?,
    val auidError: Boolean,
    val error: AdropErrorCode?
)
