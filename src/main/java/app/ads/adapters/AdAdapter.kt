package app.ads.adapters

import app.graphql.Extra
import app.graphql.Profile
import app.graphql.RequestAd
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.Adapters
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

/**
 * Adapts a full ad object; "id" is the only required field, everything else is nullable.
 */
object AdAdapter : Adapter<RequestAd> {
    /**
     * Order matters: each index below is matched against its position in this list, so inserting a
     * name shifts every later branch in fromJson.
     */
    val RESPONSE_NAMES = listOf(
        "id",
        "creative",
        "action",
        "format",
        "icon",
        "cover",
        "advertiser",
        "advertiserURL",
        "body",
        "headline",
        "callToAction",
        "destinationURL",
        "accountTag",
        "creativeTag",
        "profile",
        "extra",
        "asset"
    )

    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters
    ): RequestAd {
        var id: String? = null
        var creative: String? = null
        var action: Int? = null
        var format: Int? = null
        var icon: String? = null
        var cover: String? = null
        var advertiser: String? = null
        var advertiserURL: String? = null
        var body: String? = null
        var headline: String? = null
        var callToAction: String? = null
        var destinationURL: String? = null
        var accountTag: String? = null
        var creativeTag: String? = null
        var profile: Profile? = null
        var extra: List<Extra?>? = null
        var asset: String? = null

        loop@ while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // Non-nullable string adapter: a JSON null for "id" fails here instead of being
                // stored.
                0 -> id = Adapters.StringAdapter.fromJson(reader, customScalarAdapters)

                1 -> creative =
                    Adapters.NullableStringAdapter.fromJson(reader, customScalarAdapters)

                2 -> action = Adapters.NullableIntAdapter.fromJson(reader, customScalarAdapters)

                3 -> format = Adapters.NullableIntAdapter.fromJson(reader, customScalarAdapters)

                4 -> icon = Adapters.NullableStringAdapter.fromJson(reader, customScalarAdapters)

                5 -> cover = Adapters.NullableStringAdapter.fromJson(reader, customScalarAdapters)

                6 -> advertiser =
                    Adapters.NullableStringAdapter.fromJson(reader, customScalarAdapters)

                7 -> advertiserURL =
                    Adapters.NullableStringAdapter.fromJson(reader, customScalarAdapters)

                8 -> body = Adapters.NullableStringAdapter.fromJson(reader, customScalarAdapters)

                9 -> headline = Adapters.NullableStringAdapter.fromJson(reader, customScalarAdapters)

                10 -> callToAction =
                    Adapters.NullableStringAdapter.fromJson(reader, customScalarAdapters)

                11 -> destinationURL =
                    Adapters.NullableStringAdapter.fromJson(reader, customScalarAdapters)

                12 -> accountTag =
                    Adapters.NullableStringAdapter.fromJson(reader, customScalarAdapters)

                13 -> creativeTag =
                    Adapters.NullableStringAdapter.fromJson(reader, customScalarAdapters)

                // A nested profile object is read with AdvertiserInfoAdapter; a JSON null gives a
                // null profile.
                14 -> profile =
                    Adapters._nullable(Adapters._obj(AdvertiserInfoAdapter)).fromJson(
                        reader,
                        customScalarAdapters
                    )

                // "extra" is a nullable list whose elements are themselves nullable, so both
                // [null, {...}] and null are accepted.
                15 -> extra =
                    Adapters._nullable(Adapters._list(Adapters._nullable(Adapters._obj(AdTextAdapter))))
                        .fromJson(reader, customScalarAdapters)

                16 -> asset = Adapters.NullableStringAdapter.fromJson(reader, customScalarAdapters)

                else -> break@loop
            }
        }

        // id!! throws if the response never contained an "id" key, so an ad without an id is
        // rejected rather than built with an empty id.
        return RequestAd(
            adId = id!!,
            creative = creative,
            action = action,
            format = format,
            cover = cover,
            icon = icon,
            advertiser = advertiser,
            advertiserURL = advertiserURL,
            body = body,
            headline = headline,
            callToAction = callToAction,
            destinationURL = destinationURL,
            accountTag = accountTag,
            creativeTag = creativeTag,
            profile = profile,
            extra = extra,
            asset = asset
        )
    }

    /**
     * Writes all seventeen keys in the same order as RESPONSE_NAMES, with nulls written
     * explicitly, so the output can be read back by fromJson.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: RequestAd) {
        writer.name("id")
        Adapters.StringAdapter.toJson(writer, customScalarAdapters, value.adId)
        writer.name("creative")
        Adapters.NullableStringAdapter.toJson(writer, customScalarAdapters, value.creative)
        writer.name("action")
        Adapters.NullableIntAdapter.toJson(writer, customScalarAdapters, value.action)
        writer.name("format")
        Adapters.NullableIntAdapter.toJson(writer, customScalarAdapters, value.format)
        writer.name("icon")
        Adapters.NullableStringAdapter.toJson(writer, customScalarAdapters, value.icon)
        writer.name("cover")
        Adapters.NullableStringAdapter.toJson(writer, customScalarAdapters, value.cover)
        writer.name("advertiser")
        Adapters.NullableStringAdapter.toJson(writer, customScalarAdapters, value.advertiser)
        writer.name("advertiserURL")
        Adapters.NullableStringAdapter.toJson(writer, customScalarAdapters, value.advertiserURL)
        writer.name("body")
        Adapters.NullableStringAdapter.toJson(writer, customScalarAdapters, value.body)
        writer.name("headline")
        Adapters.NullableStringAdapter.toJson(writer, customScalarAdapters, value.headline)
        writer.name("callToAction")
        Adapters.NullableStringAdapter.toJson(writer, customScalarAdapters, value.callToAction)
        writer.name("destinationURL")
        Adapters.NullableStringAdapter.toJson(writer, customScalarAdapters, value.destinationURL)
        writer.name("accountTag")
        Adapters.NullableStringAdapter.toJson(writer, customScalarAdapters, value.accountTag)
        writer.name("creativeTag")
        Adapters.NullableStringAdapter.toJson(writer, customScalarAdapters, value.creativeTag)
        writer.name("profile")
        // The wrappers must mirror those in fromJson so a null profile or null list entry survives
        // a round trip.
        Adapters._nullable(Adapters._obj(AdvertiserInfoAdapter)).toJson(writer, customScalarAdapters, value.profile)
        writer.name("extra")
        Adapters._nullable(Adapters._list(Adapters._nullable(Adapters._obj(AdTextAdapter))))
            .toJson(writer, customScalarAdapters, value.extra)
        writer.name("asset")
        Adapters.NullableStringAdapter.toJson(writer, customScalarAdapters, value.asset)
    }
}
