package io.adrop.ads.metrics

import org.json.JSONObject

/**
 * The parameters of a logged event; they reach the server as one JSON object.
 */
class AdropEventParam(private val values: Map<String, Any?>) {
    override fun toString(): String = JSONObject(values).toString()
}
