/*
 * Writes an AdRequest input object as GraphQL JSON for outgoing requests. The required project is
 * written first, then each optional field only when it is Optional.Present, so an absent field is
 * left out while a present null is sent as null. The nested location goes through
 * GeoLocationAdapter, which keeps the same rule for lon and lat. Reading either type from JSON
 * throws.
 */
package app.adapter

import app.input.AdRequest
import app.input.GeoLocation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.NullableDoubleAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.present

object AdRequestAdapter : Adapter<AdRequest> {
  /**
   * This type is only ever sent as input, so deserializing always throws.
   */
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters) =
      throw IllegalStateException("Input type used in output position")

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: AdRequest
  ) {
    // No object is opened here; the caller wraps these fields in one, as obj() does for the
    // location below.
    writer.name("project")
    StringAdapter.toJson(writer, customScalarAdapters, value.project)

    // Each optional field is written only when present, under its own name.
    val strings = listOf(
      "cid" to value.cid,
      "identifier" to value.identifier,
      "locale" to value.locale,
      "timeZone" to value.timeZone,
      "deviceModel" to value.deviceModel,
      "osVersion" to value.osVersion,
      "appVersion" to value.appVersion,
      "store" to value.store
    )
    // For example, cid = Present("c1") with locale Absent writes "cid":"c1" and nothing for
    // locale; output order follows this list.
    for ((name, field) in strings) {
      if (field is Optional.Present) {
        writer.name(name)
        // present() unwraps the Present value before the nullable string adapter writes it.
        NullableStringAdapter.present().toJson(writer, customScalarAdapters, field)
      }
    }
    if (value.loc is Optional.Present) {
      writer.name("loc")
      // obj() wraps lon and lat in a nested object, and nullable() writes null for a present null
      // location.
      GeoLocationAdapter.obj().nullable().present().toJson(writer, customScalarAdapters, value.loc)
    }
    if (value.portrait is Optional.Present) {
      writer.name("portrait")
      NullableBooleanAdapter.present().toJson(writer, customScalarAdapters, value.portrait)
    }
    if (value.defaultLocalTimestamp is Optional.Present) {
      writer.name("defaultLocalTimestamp")
      // The timestamp has no fixed type, so it is written as whatever runtime value it holds.
      NullableAnyAdapter.present().toJson(writer, customScalarAdapters, value.defaultLocalTimestamp)
    }
  }

  object GeoLocationAdapter : Adapter<GeoLocation> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters) =
        throw IllegalStateException("Input type used in output position")

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: GeoLocation) {
      if (value.lon is Optional.Present) {
        writer.name("lon")
        NullableDoubleAdapter.present().toJson(writer, customScalarAdapters, value.lon)
      }
      if (value.lat is Optional.Present) {
        writer.name("lat")
        NullableDoubleAdapter.present().toJson(writer, customScalarAdapters, value.lat)
      }
    }
  }
}
