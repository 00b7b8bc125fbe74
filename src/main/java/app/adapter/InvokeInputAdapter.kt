/*
 * Writes an InvokeInput as the fields of a GraphQL input object, in the order uid, key, optional
 * value, then time. Only names and values are written, so the caller must already have opened the
 * enclosing JSON object and must close it afterwards. Reading is refused outright.
 */
package app.adapter

import app.input.InvokeInput
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.AnyAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present

object InvokeInputAdapter : Adapter<InvokeInput> {
  /**
   * Input objects are only ever sent, so any attempt to parse one fails immediately.
   */
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters) =
      throw IllegalStateException("Input type used in output position")

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: InvokeInput
  ) {
    writer.name("uid")
    StringAdapter.toJson(writer, customScalarAdapters, value.uid)

    writer.name("key")
    StringAdapter.toJson(writer, customScalarAdapters, value.key)

    // An absent value leaves the field out entirely, while Present(null) writes an explicit null,
    // so the server can tell unset from cleared.
    if (value.value is Optional.Present) {
      writer.name("value")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.value)
    }

    writer.name("time")
    // time is typed Any, so AnyAdapter writes it according to its runtime type.
    AnyAdapter.toJson(writer, customScalarAdapters, value.time)
  }
}
