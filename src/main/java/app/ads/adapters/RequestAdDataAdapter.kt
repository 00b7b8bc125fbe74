/*
 * Reads and writes the data of the single-ad query: one "requestAd" field holding either null or
 * an ad object decoded by AdAdapter. The value is wrapped in RequestAdQueryData and stays null
 * when the key is absent.
 */
package app.ads.adapters

import app.graphql.RequestAd
import app.graphql.RequestAdQueryData
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object RequestAdDataAdapter : Adapter<RequestAdQueryData> {
    val RESPONSE_NAMES = listOf("requestAd")

    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters
    ): RequestAdQueryData {
        var requestAd: RequestAd? = null

        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // obj() handles the ad object's braces around AdAdapter. nullable() turns a JSON
                // null into a null requestAd without calling AdAdapter, so AdAdapter's id!! check
                // applies only when an ad object is present.
                0 -> requestAd = AdAdapter.obj().nullable()
                    .fromJson(reader, customScalarAdapters)

                else -> break
            }
        }
        return RequestAdQueryData(requestAd)
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: RequestAdQueryData
    ) {
        writer.name("requestAd")
        AdAdapter.obj().nullable()
            .toJson(writer, customScalarAdapters, value.requestAd)
    }
}
