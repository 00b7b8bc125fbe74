package app.graphql

/**
 * GraphQL response type
 * */
public data class RequestAd(
  public val adId: String,
  public val creative: String?,
  public val action: Int?,
  public val format: Int?,
  public val icon: String?,
  public val cover: String?,
  public val advertiser: String?,
  public val advertiserURL: String?,
  public val body: String?,
  public val headline: String?,
  public val callToAction: String?,
  public val destinationURL: String?,
  public val accountTag: String?,
  public val creativeTag: String?,
  public val profile: Profile?,
  public val extra: List<Extra?>?,
  public val asset: String?,
)
