/*
 * Describes the RequestAd query. It writes the required AdRequest as the input variable and reads
 * one requestAd object, with nested profile and extra selections, into RequestAdQueryData through
 * RequestAdDataAdapter.
 */
package app.graphql

import app.adapter.AdRequestAdapter
import app.ads.adapters.RequestAdDataAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import app.input.AdRequest
import app.input.QueryType
import query.RequestAdQuerySelections

public data class RequestAdQuery(
  public val input: AdRequest,
) : Query<RequestAdQueryData> {
  public override fun id(): String =
      "ecb1b224eefaa25b69fd9710a89e8661dbbed0e5c81ada4d10fe1a555a394ce3"

  /**
   * Selects every field of a single ad, including nested profile and extra objects.
   * RequestAdsQuery sends the same AdRequest input but selects only five fields per ad.
   */
  public override fun document(): String =
      "query RequestAd(\$input: AdRequest!) { requestAd(input: \$input) { id creative action format icon cover advertiser advertiserURL body headline callToAction destinationURL accountTag creativeTag profile { displayLogo displayName link } extra { id text } asset } }"

  public override fun name(): String = "RequestAd"

  public override fun serializeVariables(writer: JsonWriter, customScalarAdapters:
      CustomScalarAdapters): Unit {
    // input is non-nullable and declared AdRequest! in the document, so the key is always written
    // before the adapter writes the object.
    writer.name("input")
    AdRequestAdapter.obj().toJson(writer, customScalarAdapters, input)
  }

  /**
   * The adapter reads the requestAd field into RequestAdQueryData, which may hold null.
   */
  public override fun adapter(): Adapter<RequestAdQueryData> = RequestAdDataAdapter.obj()

  public override fun rootField(): CompiledField =
      CompiledField.Builder("data", QueryType.type).selections(RequestAdQuerySelections.fields).build()
}
