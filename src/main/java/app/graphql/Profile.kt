package app.graphql

/**
 * GraphQL response type
 * */
public data class Profile(
  public val displayLogo: String?,
  public val displayName: String?,
  public val profileURL: String?,
)
