/*
 * Reads and writes the data of the multi-ad query: one "requestAds" field whose value is a
 * nullable array of nullable ad summaries. AdSummaryAdapter decodes each present element, and the
 * list is wrapped in RequestAdsQueryData.
 */
package app.ads.adapters

import app.graphql.RequestAdSummary
import app.graphql.RequestAdsQueryData
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object RequestAdsDataAdapter : Adapter<RequestAdsQueryData> {
    val RESPONSE_NAMES = listOf("requestAds")

    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters
    ): RequestAdsQueryData {
        var requestAds: List<RequestAdSummary?>? = null

        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // Read from the inside out: each element is an object or null, the elements form
                // an array, and the whole field may be null. A missing key leaves requestAds null.
                0 -> requestAds = AdSummaryAdapter.obj().nullable().list().nullable().fromJson(reader, customScalarAdapters)

                else -> break
            }
        }
        return RequestAdsQueryData(requestAds)
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: RequestAdsQueryData
    ) {
        // Writes only the name and its value; the enclosing object must already be open on writer.
        writer.name("requestAds")
        AdSummaryAdapter.obj().nullable().list().nullable()
            .toJson(writer, customScalarAdapters, value.requestAds)
    }
}
