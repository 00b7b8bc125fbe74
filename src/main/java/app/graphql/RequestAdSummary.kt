/*
 * Holds the five fields that RequestAdsQuery selects for each ad in its list.
 */
package app.graphql

/**
 * GraphQL response type
 * */
public data class RequestAdSummary(
  public val adId: String,
  public val format: Int?,
  public val creative: String?,
  public val callToAction: String?,
  public val destinationURL: String?,
) {
  /**
   * Prints adId under the label id, matching the field name the query selects.
   */
  override fun toString(): String =
      "RequestAd(id=$adId, format=$format, creative=$creative, callToAction=$callToAction, destinationURL=$destinationURL)"
}
