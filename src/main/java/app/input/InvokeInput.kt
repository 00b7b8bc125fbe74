/*
 * Input data written by InvokeInputAdapter; value may be absent or null.
 */
package app.input

import com.apollographql.apollo3.api.Optional

data class InvokeInput(
    val uid: String,
    val key: String,
    val value: Optional<String?>,
    val time: Any
)
