package app.graphql

/**
 * GraphQL response type
 * */
public data class Extra(
  public val extraId: String?,
  public val text: String?,
)
