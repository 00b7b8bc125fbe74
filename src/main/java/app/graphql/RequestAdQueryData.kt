/*
 * Wraps the single, possibly null ad that RequestAdQuery reads from the response.
 */
package app.graphql

import com.apollographql.apollo3.api.Query

/**
 * GraphQL response type
 * */
public data class RequestAdQueryData(
  public val requestAd: RequestAd?,
) : Query.Data {
  override fun toString(): String = "Data(requestAd=$requestAd)"
}
