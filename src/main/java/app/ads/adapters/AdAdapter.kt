/*
 * Converts between a JSON ad object and RequestAd, in both directions. fromJson matches each key
 * the reader offers against RESPONSE_NAMES, stores its value in a local variable, and builds
 * RequestAd once the loop ends. The nested "profile" and "extra" values are handed to
 * AdvertiserInfoAdapter and AdTextAdapter. toJson writes the same seventeen keys in the list's
 * order. Neither method opens or closes the surrounding JSON object, so callers wrap this adapter
 * with obj(), as RequestAdDataAdapter does.
 */
package app.ads.adapters

import app.graphql.Extra
import app.graphql.Profile
import app.graphql.RequestAd
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object AdAdapter : Adapter<RequestAd> {
    /**
     * Each name's index is the number matched in the when branches of fromJson. Inserting or
     * reordering a name here without renumbering those branches would store values in the wrong
     * fields.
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
        // All locals start null, so a key that never appears leaves its field null in the result.
        // A key seen twice keeps the later value, because each branch simply reassigns.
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

        // selectName returns the index of the next matching key. Any other result, such as when
        // the object has no more keys, falls into else and ends the loop.
        loop@ while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // id is read with the non-null StringAdapter, unlike the other string fields here,
                // which matches the id!! check below.
                0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)

                1 -> creative =
                    NullableStringAdapter.fromJson(reader, customScalarAdapters)

                2 -> action = NullableIntAdapter.fromJson(reader, customScalarAdapters)

                3 -> format = NullableIntAdapter.fromJson(reader, customScalarAdapters)

                4 -> icon = NullableStringAdapter.fromJson(reader, customScalarAdapters)

                5 -> cover = NullableStringAdapter.fromJson(reader, customScalarAdapters)

                6 -> advertiser =
                    NullableStringAdapter.fromJson(reader, customScalarAdapters)

                7 -> advertiserURL =
                    NullableStringAdapter.fromJson(reader, customScalarAdapters)

                8 -> body = NullableStringAdapter.fromJson(reader, customScalarAdapters)

                9 -> headline = NullableStringAdapter.fromJson(reader, customScalarAdapters)

                10 -> callToAction =
                    NullableStringAdapter.fromJson(reader, customScalarAdapters)

                11 -> destinationURL =
                    NullableStringAdapter.fromJson(reader, customScalarAdapters)

                12 -> accountTag =
                    NullableStringAdapter.fromJson(reader, customScalarAdapters)

                13 -> creativeTag =
                    NullableStringAdapter.fromJson(reader, customScalarAdapters)

                // obj() wraps AdvertiserInfoAdapter so the nested object's braces are read around
                // its fields. nullable() lets a JSON null give a null profile without reaching
                // that adapter.
                14 -> profile =
                    AdvertiserInfoAdapter.obj().nullable().fromJson(
                        reader,
                        customScalarAdapters
                    )

                // Read from the inside out: each element is an AdTextAdapter object or null, the
                // elements form a list, and the whole list may itself be null, giving
                // List<Extra?>?.
                15 -> extra =
                    AdTextAdapter.obj().nullable().list().nullable()
                        .fromJson(reader, customScalarAdapters)

                16 -> asset = NullableStringAdapter.fromJson(reader, customScalarAdapters)

                else -> break@loop
            }
        }

        // id!! throws if the "id" key was never read, so a response without an id fails here
        // instead of producing an ad with no adId. The JSON key "id" becomes the adId property.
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
     * Writes only name/value pairs, in RESPONSE_NAMES order, using the same names fromJson reads.
     * The caller must already have begun an object on writer.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: RequestAd) {
        writer.name("id")
        StringAdapter.toJson(writer, customScalarAdapters, value.adId)
        writer.name("creative")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.creative)
        writer.name("action")
        NullableIntAdapter.toJson(writer, customScalarAdapters, value.action)
        writer.name("format")
        NullableIntAdapter.toJson(writer, customScalarAdapters, value.format)
        writer.name("icon")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.icon)
        writer.name("cover")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.cover)
        writer.name("advertiser")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.advertiser)
        writer.name("advertiserURL")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.advertiserURL)
        writer.name("body")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.body)
        writer.name("headline")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.headline)
        writer.name("callToAction")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.callToAction)
        writer.name("destinationURL")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.destinationURL)
        writer.name("accountTag")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.accountTag)
        writer.name("creativeTag")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.creativeTag)
        writer.name("profile")
        // This uses the same wrapper chain as fromJson, so a null profile is written as JSON null
        // and a present one as a nested object.
        AdvertiserInfoAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.profile)
        writer.name("extra")
        // A null list is written as JSON null; otherwise each element goes into an array as an
        // object or null.
        AdTextAdapter.obj().nullable().list().nullable()
            .toJson(writer, customScalarAdapters, value.extra)
        writer.name("asset")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.asset)
    }
}
