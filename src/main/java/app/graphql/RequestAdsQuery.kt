/*
 * Describes the RequestAds query. It writes the required AdRequest as the input variable and reads
 * a list of ad summaries into RequestAdsQueryData through RequestAdsDataAdapter.
 */
package app.graphql

import app.adapter.AdRequestAdapter
import app.ads.adapters.RequestAdsDataAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import app.input.AdRequest
import app.input.QueryType
import query.RequestAdsQuerySelections

public data class RequestAdsQuery(
  public val input: AdRequest,
) : Query<RequestAdsQueryData> {
  public override fun id(): String =
      "e651627d87379b5e5bf0f6c18441c06c33852e05d12f39dffab1a1d6bcde8197"

  /**
   * Selects only id, format, creative, callToAction and destinationURL per ad, so each list
   * element is a RequestAdSummary rather than a full RequestAd.
   */
  public override fun document(): String =
      "query RequestAds(\$input: AdRequest!) { requestAds(input: \$input) { id format creative callToAction destinationURL } }"

  public override fun name(): String = "RequestAds"

  public override fun serializeVariables(writer: JsonWriter, customScalarAdapters:
      CustomScalarAdapters): Unit {
    // The name must be written before the adapter writes the AdRequest object as its value.
    writer.name("input")
    AdRequestAdapter.obj().toJson(writer, customScalarAdapters, input)
  }

  public override fun adapter(): Adapter<RequestAdsQueryData> = RequestAdsDataAdapter.obj()

  public override fun rootField(): CompiledField =
      CompiledField.Builder("data", QueryType.type).selections(RequestAdsQuerySelections.fields).build()
}
