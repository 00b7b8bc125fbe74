/*
 * Optional coordinates of an ad request; absent ones are not sent.
 */
package app.input

import com.apollographql.apollo3.api.Optional

data class GeoLocation(
    val lon: Optional<Double?> = Optional.Absent,
    val lat: Optional<Double?> = Optional.Absent
)
