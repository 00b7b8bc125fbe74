package app.callenix

import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.adrop.ads.R
import io.adrop.ads.calleNix.AdropCalleNixActivity

/** Updates the page counter and notifies the activity when scrolling stops. */
internal class PopupPageScrollListener(
    private val activity: AdropCalleNixActivity,
    private val items: ArrayList<PopupCreative>,
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // Only a settled page updates the counter, so mid-fling positions never reach
        // scheduleImpression.
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return
        }
        // Modulo maps a wrapped position onto the list, e.g. position 7 with 3 items gives 1; an
        // empty list would divide by zero.
        val position = activity.getFirstVisiblePosition() % items.size
        // Counter is one-based, so index 1 shows as "2".
        activity.findViewById<TextView>(R.id.adrop_popup_ad_current).text = (position + 1).toString()
        activity.scheduleImpression(position)
    }
}
