/*
 * Reads and writes the short form of an ad, mapping five keys into RequestAdSummary, with "id"
 * required and the rest nullable. fromJson loops over keys using RESPONSE_NAMES and builds the
 * summary at the end. toJson writes the same keys in list order without opening or closing the
 * object; the obj() wrapper in RequestAdsDataAdapter supplies the braces.
 */
package app.ads.adapters

import app.graphql.RequestAdSummary
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object AdSummaryAdapter : Adapter<RequestAdSummary> {
    /**
     * List positions must stay in step with the branch numbers in fromJson, so reordering names
     * here changes which field each key lands in.
     */
    val RESPONSE_NAMES = listOf("id", "format", "creative", "callToAction", "destinationURL")

    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters
    ): RequestAdSummary {
        var id: String? = null
        var format: Int? = null
        var creative: String? = null
        var callToAction: String? = null
        var destinationURL: String? = null

        // Keys not yet seen stay null, and a repeated key keeps its last value. The loop ends on
        // the first selectName result outside 0 to 4.
        loop@ while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)

                1 -> format = NullableIntAdapter.fromJson(reader, customScalarAdapters)

                2 -> creative =
                    NullableStringAdapter.fromJson(reader, customScalarAdapters)

                3 -> callToAction =
                    NullableStringAdapter.fromJson(reader, customScalarAdapters)

                4 -> destinationURL =
                    NullableStringAdapter.fromJson(reader, customScalarAdapters)

                else -> break@loop
            }
        }

        // Throws if no "id" key was read; the JSON "id" becomes adId.
        return RequestAdSummary(
            adId = id!!,
            format = format,
            creative = creative,
            callToAction = callToAction,
            destinationURL = destinationURL
        )
    }

    /**
     * The caller must have begun an object on writer. format is written as an int or as JSON null.
     */
    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: RequestAdSummary
    ) {
        writer.name("id")
        StringAdapter.toJson(writer, customScalarAdapters, value.adId)
        writer.name("format")
        NullableIntAdapter.toJson(writer, customScalarAdapters, value.format)
        writer.name("creative")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.creative)
        writer.name("callToAction")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.callToAction)
        writer.name("destinationURL")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.destinationURL)
    }

}
