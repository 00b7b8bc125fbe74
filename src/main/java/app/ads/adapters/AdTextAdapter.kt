/*
 * Maps a small JSON object with "id" and "text" to Extra and back. Both fields are nullable, so an
 * empty object reads as an Extra holding two nulls. It serves as the element adapter for the
 * "extra" list in AdAdapter.
 */
package app.ads.adapters

import app.graphql.Extra
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object AdTextAdapter : Adapter<Extra> {
    val RESPONSE_NAMES = listOf("id", "text")

    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters
    ): Extra {
        var id: String? = null
        var text: String? = null

        // Indices 0 and 1 follow RESPONSE_NAMES order; any other result ends reading.
        loop@ while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> id = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                1 -> text = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                else -> break@loop
            }
        }

        // The JSON "id" key maps to extraId, and toJson writes extraId back under "id".
        return Extra(extraId = id, text = text)
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: Extra
    ) {
        writer.name("id")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.extraId)
        writer.name("text")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.text)
    }

}
