package app.graphql

/**
 * GraphQL response type: html is the display tag and macro the placeholder in it that a creative
 * replaces.
 * */
public data class RemoteConfig(
  public val html: String,
  public val macro: String,
  public val active: Boolean,
  public val resAt: Any?,
)
