package app.callenix

import io.adrop.ads.calleNix.AdropCalleNixActivity

/** Stores the "never show again today" time for the activity's unit id, then refreshes. */
internal class HideForTodayLambda(private val activity: AdropCalleNixActivity) : Function0<Unit> {
    override fun invoke() {
        val unit = activity.unitId
        if (unit != null) {
            val prefs = activity.getSharedPreferences("io.adrop.ads", 0)
            // Always non-null here, so the remove branch below never runs from this lambda.
            val neverShowAgainTime: Long? = System.currentTimeMillis()
            // Key is per unit id, so hiding one unit leaves other units' popups visible.
            val key = "adrop_popup_ad_never_show_again_today" + unit
            if (neverShowAgainTime != null) {
                val editor = prefs.edit()
                editor.putLong(key, neverShowAgainTime.toLong())
                // commit writes synchronously, so the following refresh already sees the stored
                // time.
                editor.commit()
            } else {
                val editor = prefs.edit()
                editor.remove(key)
                editor.commit()
            }
        }
        // Refreshes even without a unit id, in which case nothing was stored.
        activity.refresh()
    }
}
