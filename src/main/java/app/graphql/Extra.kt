package app.graphql

/**
 * GraphQL response type
 * */
public data class Extra(
  public val id: String?,
  public val text: String?,
)
