package app.graphql

/**
 * GraphQL response type: status is the server's message.
 * */
public data class InvokeResult(
  public val status: String,
)
