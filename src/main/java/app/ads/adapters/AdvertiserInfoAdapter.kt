/*
 * Converts the advertiser profile object nested under "profile" in AdAdapter to a Profile and
 * back. All three keys are read as nullable strings, so missing keys give null fields and nothing
 * here requires any key to be present.
 */
package app.ads.adapters

import app.graphql.Profile
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object AdvertiserInfoAdapter : Adapter<Profile> {
    /**
     * Positions 0 to 2 match the branches in fromJson. "link" is the JSON name for what Profile
     * calls profileURL.
     */
    val RESPONSE_NAMES = listOf("displayLogo", "displayName", "link")

    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters
    ): Profile {
        var displayLogo: String? = null
        var displayName: String? = null
        var link: String? = null

        loop@ while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> displayLogo =
                    NullableStringAdapter.fromJson(reader, customScalarAdapters)

                1 -> displayName =
                    NullableStringAdapter.fromJson(reader, customScalarAdapters)

                2 -> link = NullableStringAdapter.fromJson(reader, customScalarAdapters)

                else -> break@loop
            }
        }
        // Built after the loop ends from whichever keys were seen; a repeated key keeps its last
        // value.
        return Profile(
            displayLogo = displayLogo,
            displayName = displayName,
            profileURL = link
        )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: Profile
    ) {
        writer.name("displayLogo")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.displayLogo)
        writer.name("displayName")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.displayName)
        // profileURL is written back under "link", so toJson output uses the same key names
        // fromJson reads.
        writer.name("link")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.profileURL)
    }

}
