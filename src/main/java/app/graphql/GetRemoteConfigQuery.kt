/*
 * Describes the GetRemoteConfig query for the Apollo client. It supplies the query text and an
 * identifier, writes the required input as the only variable, and parses displayTag,
 * displayTagMacro, active and resAt through GetRemoteConfigDataAdapter.
 */
package app.graphql

import app.adapter.RemoteConfigInputAdapter
import app.ads.adapters.GetRemoteConfigDataAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import app.input.QueryType
import app.input.RemoteConfigInput
import query.GetRemoteConfigQuerySelections

public data class GetRemoteConfigQuery(
  public val input: RemoteConfigInput,
) : Query<GetRemoteConfigQueryData> {
  /**
   * Identifier Apollo can send instead of the full document when persisted queries are in use.
   */
  public override fun id(): String =
      "57fec10754c9fadcb07f4f19244e8df138d20cc4f116ecde3c1094ef8c0066e1"

  public override fun document(): String =
      "query GetRemoteConfig(\$input: RemoteConfigInput!) { getRemoteConfig(input: \$input) { displayTag displayTagMacro active resAt } }"

  public override fun name(): String = "GetRemoteConfig"

  public override fun serializeVariables(writer: JsonWriter, customScalarAdapters:
      CustomScalarAdapters): Unit {
    writer.name("input")
    // input is non-nullable and declared RemoteConfigInput!, so the key is always written, and the
    // name call must come before the value.
    RemoteConfigInputAdapter.obj().toJson(writer, customScalarAdapters, input)
  }

  public override fun adapter(): Adapter<GetRemoteConfigQueryData> = GetRemoteConfigDataAdapter.obj()

  public override fun rootField(): CompiledField =
      CompiledField.Builder("data", QueryType.type).selections(GetRemoteConfigQuerySelections.fields).build()
}
