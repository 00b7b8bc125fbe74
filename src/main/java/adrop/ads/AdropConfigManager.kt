/*
 * Keeps the ad settings (uid, display-tag HTML template and macro, active flag, last remote-config
 * time) in memory and mirrors each one into shared preferences. The init block restores them from
 * preferences, reads the app key from a bundled JSON asset, and issues a fresh uid when the key
 * differs from the stored one. fetchConfigIfStale overwrites the display settings in the
 * background through the same setters. Each setter writes only when the value actually changes,
 * and it commits synchronously so the stored copy matches memory when the call returns.
 */
package adrop.ads

import android.app.Application
import android.content.Context
import android.text.TextUtils
import androidx.core.content.edit
import app.ads.AdropManager
import app.ui.IdGenerator
import java.util.Calendar
import logging.Logger
import org.json.JSONObject
import config.PreferenceStore

class AdropConfigManager(application: Application) {

    private val log = Logger(AdropConfigManager::class.java)
    private val prefs = PreferenceStore(application)

    private val sdkVersion: String by lazy { "0.6.2" }

    var uid: String = ""
        private set
    var displayTag: String = ""
        private set
    var displayTagMacro: String = ""
        private set

    /**
     * Epoch milliseconds of the last successful fetch, where 0 means never fetched. It is changed
     * only through setLastConfigAt, so it can only grow.
     */
    private var lastConfigAt: Long = 0L
    var active: Boolean = true
        private set

    /**
     * Stays null if the asset can't be read; getAppKey turns that into an empty string.
     */
    private var appKey: String? = null

    fun getAppKey(): String = appKey ?: ""

    init {
        setUid(prefs.uid)
        setDisplayTag(prefs.displayTag ?: DISPLAY_TAG_DEFAULT)
        setDisplayTagMacro(prefs.displayTagMacro ?: DISPLAY_TAG_MACRO_DEFAULT)
        // The field starts as true, so a stored false differs from it and is written back once
        // here.
        setActive(prefs.isActive)
        setLastConfigAt(prefs.lastConfigAt)

        // This must run after the stored uid is restored, because the check below compares the
        // loaded key with the one saved on the last launch.
        loadAppKeyFromAssets()

        // A new app key gets a new uid
        if (this.uid.isEmpty() || !TextUtils.equals(getAppKey(), prefs.appKey)) {
            setUid(IdGenerator.generate())
            prefs.setAppKey(getAppKey())
        }
    }

    // Refreshes the remote config at most every 30 minutes
    fun fetchConfigIfStale() {
        val now = System.currentTimeMillis()
        // The window is 30 × 60 × 1000 = 1,800,000 ms. With lastConfigAt at 0 the first call
        // always fetches, and a failed fetch leaves the timestamp unchanged, so the next call
        // tries again.
        if (now - lastConfigAt < 30 * 60 * 1000) return

        val manager = AdropManager.get()
        manager.diskCache.launch {
            try {
                val resp = manager.api.fetchSettings()
                // A null response falls back to the built-in template, macro and active = true.
                setDisplayTag(resp?.html ?: DISPLAY_TAG_DEFAULT)
                setDisplayTagMacro(resp?.macro ?: DISPLAY_TAG_MACRO_DEFAULT)
                setActive(resp?.active ?: true)
                setLastConfigAt(System.currentTimeMillis())
            } catch (e: Exception) {
                log.error("remote config failed. $e")
            }
        }
    }

    // False while the popup was marked "never show again" earlier today
    fun canShowPopup(unitId: String): Boolean {
        val lastShown = prefs.prefs.getLong("adrop_popup_ad_never_show_again_today" + unitId, 0)
        val currentTime = System.currentTimeMillis()

        val from = Calendar.getInstance().apply { timeInMillis = lastShown }
        val now = Calendar.getInstance().apply { timeInMillis = currentTime }

        // With no stored mark, the default 0 yields a year earlier than now, so the popup is
        // allowed. A mark set earlier today matches on year, month and day of year, so the result
        // is false.
        return from.get(Calendar.YEAR) < now.get(Calendar.YEAR) ||
                from.get(Calendar.MONTH) < now.get(Calendar.MONTH) ||
                from.get(Calendar.DAY_OF_YEAR) < now.get(Calendar.DAY_OF_YEAR)
    }

    fun setUid(uid: String) {
        // Empty values are ignored, so the uid can be replaced but never cleared.
        if (uid.isNotEmpty() && this.uid != uid) {
            this.uid = uid
            prefs.prefs.edit(commit = true) {
                putString("adrop_uid", uid)
            }
        }
    }

    fun setDisplayTag(displayTag: String) {
        if (displayTag.isNotEmpty() && this.displayTag != displayTag) {
            this.displayTag = displayTag
            prefs.prefs.edit(commit = true) {
                putString("adrop_displayTag", displayTag)
            }
        }
    }

    fun setDisplayTagMacro(displayTagMacro: String) {
        if (displayTagMacro.isNotEmpty() && this.displayTagMacro != displayTagMacro) {
            this.displayTagMacro = displayTagMacro
            prefs.prefs.edit(commit = true) {
                putString("adrop_displayTagMacro", displayTagMacro)
            }
        }
    }

    fun setLastConfigAt(lastConfigAt: Long) {
        if (lastConfigAt > this.lastConfigAt) {
            this.lastConfigAt = lastConfigAt
            prefs.prefs.edit(commit = true) {
                putLong("adrop_lastConfigAt", lastConfigAt)
            }
        }
    }

    fun setActive(active: Boolean) {
        if (active != this.active) {
            this.active = active
            prefs.prefs.edit(commit = true) {
                putBoolean("adrop_active", active)
            }
        }
    }

    /**
     * optString yields an empty string when "app_key" is absent. A missing or malformed file is
     * only logged, which leaves the previous key in place.
     */
    fun loadAppKeyFromAssets() {
        val context: Context = AdropManager.get().context
        try {
            val json = context.assets.open("adrop_service.json").bufferedReader().use { it.readText() }
            appKey = JSONObject(json).optString("app_key")
        } catch (e: Exception) {
            log.error("NOT_FOUND /project path/assets/adrop_service.json. $e")
        }
    }

    companion object {
        /**
         * A full HTML page whose body is the same markup placeholder that
         * DISPLAY_TAG_MACRO_DEFAULT holds.
         */
        private const val DISPLAY_TAG_DEFAULT =
            "<!DOCTYPE html><html><head><meta charset='utf-8'><meta http-equiv='imagetoolbar' content='no'><meta http-equiv='imagetoolbar' content='false'><meta name='robots' content='noindex'><meta name='robots' content='nofollow'><meta name='robots' content='noarchive'><meta name='robots' content='nosnippet'><meta name='robots' content='noodp'><meta name='viewport' content='width=device-width,height=device-height,initial-scale=1'><base target='_top'><title>Adrop Ads Banner</title><style>button,html,p{margin:0;padding:0}body{min-width:100%;width:1px;margin:0;padding:0;background-color:transparent;font-family:-apple-system,BlinkMacSystemFont,'Apple SD Gothic Neo',Helvetica,'\ub9d1\uc740 \uace0\ub515','Malgun Gothic','\ub3cb\uc6c0',Dotum,sans-serif;font-size:12px;line-height:1.5;text-align:center;position:relative}body img{border:0;vertical-align:top}a{text-decoration:none;color:inherit}.creative{display:block;overflow:hidden;position:relative;max-height:80px;background-color:#f5f7f9;text-align:center}.creative::before{display:block;padding-top:21.334%;content:''}.creative img{position:absolute;top:0;left:0;right:0;bottom:0;width:100%;max-width:375px;margin:0 auto}</style></head><body><%= data.markup %></body></html>"
        private const val DISPLAY_TAG_MACRO_DEFAULT = "<%= data.markup %>"
    }
}
