/*
 * Writes a RemoteConfigInput's fields into a JSON object that the caller has already opened, in
 * the order uid, sdkv, tagHash, optional metaInfo, then optional production. Required strings are
 * always written. Each Optional field appears only when it is Present, and Present(null) writes an
 * explicit null. Parsing is refused.
 */
package app.adapter

import app.input.RemoteConfigInput
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present

object RemoteConfigInputAdapter : Adapter<RemoteConfigInput> {
  /**
   * Input types are only sent, so deserializing one always throws.
   */
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters) =
      throw IllegalStateException("Input type used in output position")

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: RemoteConfigInput
  ) {
    writer.name("uid")
    StringAdapter.toJson(writer, customScalarAdapters, value.uid)

    writer.name("sdkv")
    StringAdapter.toJson(writer, customScalarAdapters, value.sdkv)

    writer.name("tagHash")
    StringAdapter.toJson(writer, customScalarAdapters, value.tagHash)

    // An absent metaInfo writes no key at all, and the server falls back to its own default.
    if (value.metaInfo is Optional.Present) {
      writer.name("metaInfo")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.metaInfo)
    }

    // The same omission rule applies here: an absent production leaves the key out, and
    // Present(null) sends null.
    if (value.production is Optional.Present) {
      writer.name("production")
      NullableBooleanAdapter.present().toJson(writer, customScalarAdapters, value.production)
    }
  }
}
