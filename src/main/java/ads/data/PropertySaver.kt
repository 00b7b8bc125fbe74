/*
 * Reports a changed property to the server as SET_PROPERTY and stores it locally only after
 * submitEvent returns true; if the stored value is unchanged, nothing is sent.
 */
package ads.data

import app.ads.AdropManager
import org.json.JSONArray
import config.PreferenceStore

class PropertySaver(
    private val prefs: PreferenceStore,
    private val key: String,
    private val value: String,
    private val sdk: AdropManager,
) {

    suspend fun save() {
        val current = prefs.prefs.getString(key, null)
        if (current == value) return
        // Key age with value 30 gives ["age:30"].
        val data = JSONArray().put("$key:$value").toString()
        val exceptions = this.sdk.api.submitEvent(
            "SET_PROPERTY",
            data
        )
        if (exceptions) {
            prefs.prefs.edit().apply {
                putString(key, value)
            }.commit()
        }
    }
}
