/*
 * Reads and writes SDK settings in a private preferences file. Each property reads its key on
 * every access, so it always reflects the latest stored value.
 */
package config

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

/**
 * SDK 설정값을 SharedPreferences 에 저장하고 조회한다.
 */
class PreferenceStore(context: Application) {
    val prefs: SharedPreferences = context.getSharedPreferences("io.adrop.ads", Context.MODE_PRIVATE)

    val uid: String
        get() = prefs.getString("adrop_uid", null) ?: ""

    val displayTag: String?
        get() = prefs.getString("adrop_displayTag", null)

    val displayTagMacro: String?
        get() = prefs.getString("adrop_displayTagMacro", null)

    val lastConfigAt: Long
        get() = prefs.getLong("adrop_lastConfigAt", 0)

    /**
     * commit writes synchronously on the calling thread, and passing null removes the stored key.
     */
    fun setAppKey(appKey: String?) {
        prefs.edit()
            .putString("adrop_appKey", appKey)
            .commit()
    }

    val appKey: String?
        get() = prefs.getString("adrop_appKey", null)

    /**
     * Reads as true when the key has never been written.
     */
    val isActive: Boolean
        get() = prefs.getBoolean("adrop_active", true)
}
