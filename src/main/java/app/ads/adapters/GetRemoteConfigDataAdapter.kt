/*
 * Converts the JSON of the remote-config query to GetRemoteConfigQueryData and back. Each reader
 * keeps one local per field, fills it when selectName reports a matching name, and leaves the loop
 * once selectName reports that no listed name remains; a field given twice keeps its last value.
 * The outer object accepts a missing or null config, while the inner one needs its required
 * fields.
 */
package app.ads.adapters

import app.graphql.GetRemoteConfigQueryData
import app.graphql.RemoteConfig
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

/**
 * Reads and writes the "getRemoteConfig" field, delegating the config object to RemoteConfigAdapter.
 */
object GetRemoteConfigDataAdapter : Adapter<GetRemoteConfigQueryData> {
    val RESPONSE_NAMES = listOf("getRemoteConfig")

    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters
    ): GetRemoteConfigQueryData {
        var config: RemoteConfig? = null

        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // nullable() turns a JSON null into a null config; obj() reads the nested object's
                // fields through RemoteConfigAdapter.
                0 -> config = RemoteConfigAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // If getRemoteConfig never appeared, config is still null here.
        return GetRemoteConfigQueryData(config)
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: GetRemoteConfigQueryData
    ) {
        writer.name("getRemoteConfig")
        // A null config is written as a JSON null under the same name.
        RemoteConfigAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.config)
    }

    /**
     * Maps displayTag, displayTagMacro, active and resAt; all but resAt are required.
     */
    object RemoteConfigAdapter : Adapter<RemoteConfig> {
        val RESPONSE_NAMES = listOf("displayTag", "displayTagMacro", "active", "resAt")

        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): RemoteConfig {
            var html: String? = null
            var macro: String? = null
            var active: Boolean? = null
            var resAt: Any? = null

            loop@ while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    // displayTag is read into html, and displayTagMacro into macro on the next
                    // branch.
                    0 -> html = StringAdapter.fromJson(reader, customScalarAdapters)
                    1 -> macro = StringAdapter.fromJson(reader, customScalarAdapters)
                    2 -> active = BooleanAdapter.fromJson(reader, customScalarAdapters)
                    // resAt accepts any JSON value, null included.
                    3 -> resAt = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
                    else -> break@loop
                }
            }
            // If displayTag, displayTagMacro or active never appeared, its local is still null and
            // !! throws a NullPointerException, failing the whole parse.
            return RemoteConfig(html = html!!, macro = macro!!, active = active!!, resAt = resAt)
        }

        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: RemoteConfig) {
            writer.name("displayTag")
            StringAdapter.toJson(writer, customScalarAdapters, value.html)
            writer.name("displayTagMacro")
            StringAdapter.toJson(writer, customScalarAdapters, value.macro)
            writer.name("active")
            BooleanAdapter.toJson(writer, customScalarAdapters, value.active)
            writer.name("resAt")
            // resAt is written even when null, so the key is always in the output.
            NullableAnyAdapter.toJson(writer, customScalarAdapters, value.resAt)
        }
    }
}
