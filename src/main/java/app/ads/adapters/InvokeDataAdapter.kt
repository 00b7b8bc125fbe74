/*
 * Converts the JSON of the invoke mutation to InvokeMutationData and back, reading the nested
 * object through InvokeResultAdapter. A missing or null invoke field leaves the result null, while
 * a result object without a message fails the parse.
 */
package app.ads.adapters

import app.graphql.InvokeMutationData
import app.graphql.InvokeResult
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

/**
 * Reads and writes the "invoke" field; its "message" becomes InvokeResult.status.
 */
object InvokeDataAdapter : Adapter<InvokeMutationData> {
    val RESPONSE_NAMES = listOf("invoke")

    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters
    ): InvokeMutationData {
        var result: InvokeResult? = null

        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // nullable() maps a JSON null to a null result; obj() reads the object's fields.
                0 -> result = InvokeResultAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        return InvokeMutationData(result)
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: InvokeMutationData
    ) {
        writer.name("invoke")
        InvokeResultAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.result)
    }

    object InvokeResultAdapter : Adapter<InvokeResult> {
        val RESPONSE_NAMES = listOf("message")

        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): InvokeResult {
            var message: String? = null

            loop@ while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    // A repeated message keeps the last value read.
                    0 -> message = StringAdapter.fromJson(reader, customScalarAdapters)
                    else -> break@loop
                }
            }
            // Without a message the local is still null, and !! throws a NullPointerException.
            return InvokeResult(status = message!!)
        }

        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: InvokeResult) {
            // status goes back out under the server's name, message, so a round trip keeps the
            // JSON shape.
            writer.name("message")
            StringAdapter.toJson(writer, customScalarAdapters, value.status)
        }
    }
}
