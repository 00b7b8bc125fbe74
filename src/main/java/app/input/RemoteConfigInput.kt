/*
 * Input serialized by RemoteConfigInputAdapter; metaInfo and production are omitted when absent.
 */
package app.input

import com.apollographql.apollo3.api.Optional

data class RemoteConfigInput(
    val uid: String,
    val sdkv: String,
    val tagHash: String,
    val metaInfo: Optional<String?>,
    val production: Optional<Boolean?>
)
