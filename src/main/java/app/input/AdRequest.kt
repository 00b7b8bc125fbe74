package app.input

import com.apollographql.apollo3.api.Optional

/**
 * Input of RequestAd and RequestAds. An absent value is left out of the request; a present null
 * is sent as null.
 */
data class AdRequest(
    val project: String,
    val cid: Optional<String?> = Optional.Absent,
    val identifier: Optional<String?> = Optional.Absent,
    val locale: Optional<String?> = Optional.Absent,
    val timeZone: Optional<String?> = Optional.Absent,
    val deviceModel: Optional<String?> = Optional.Absent,
    val osVersion: Optional<String?> = Optional.Absent,
    val appVersion: Optional<String?> = Optional.Absent,
    val loc: Optional<GeoLocation?> = Optional.Absent,
    val store: Optional<String?> = Optional.Absent,
    val portrait: Optional<Boolean?> = Optional.Absent,
    val defaultLocalTimestamp: Optional<Any?> = Optional.Absent
)
