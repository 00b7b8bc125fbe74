package app.callenix

import android.content.Context
import io.adrop.ads.calleNix.AdropCalleNixActivity

/** Stores the "never show again today" time for the activity's unit id, then closes the popup. */
internal class HideForTodayLambda(private val activity: AdropCalleNixActivity) : Function0<Unit> {
    override fun invoke() {
        val unit = activity.txId
        if (unit != null) {
            val prefs = activity.getSharedPreferences("io.adrop.ads", Context.MODE_PRIVATE)
            // Always non-null here, so the remove branch below never runs from this lambda.
            val neverShowAgainTime: Long? = System.currentTimeMillis()
            // Key is per unit id, so hiding one unit leaves other units' popups visible.
            val key = "adrop_popup_ad_never_show_again_today" + unit
            if (neverShowAgainTime != null) {
                val editor = prefs.edit()
                editor.putLong(key, neverShowAgainTime)
                // commit writes synchronously, so the next load already sees the stored
                // time.
                editor.commit()
            } else {
                val editor = prefs.edit()
                editor.remove(key)
                editor.commit()
            }
        }
        // Closes even without a unit id, in which case nothing was stored.
        activity.requestClose()
    }
}
