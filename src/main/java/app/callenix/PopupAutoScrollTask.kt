package app.callenix

import io.adrop.ads.calleNix.AdropCalleNixActivity

import java.util.TimerTask

import kotlin.math.max

/**
 * Timer task that advances the popup pager, or cancels the timer once the
 * activity is finishing or destroyed.
 */
internal class PopupAutoScrollTask(private val activity: AdropCalleNixActivity) : TimerTask() {

    override fun run() {
        // Timer threads can outlive the activity, so the task stops itself instead of scrolling a
        // dead view.
        if (activity.isFinishing || activity.isDestroyed) {
            activity.autoScrollTimer?.cancel()
            activity.autoScrollTimer = null
            return
        }
        // Runs on a timer thread, so the scroll is posted to the view's UI thread.
        activity.recyclerView.post { scrollToNext(activity) }
    }

    companion object {

        /** Smooth-scrolls to the next page, wrapping around the item count. */
        fun scrollToNext(activity: AdropCalleNixActivity) {
            // Wraps past the end, e.g. position 2 of 3 items goes to 0; max keeps a -1 position
            // from going negative.
            val currentItem = max(activity.getFirstVisiblePosition() + 1, 0) % activity.creatives.size
            activity.recyclerView.smoothScrollToPosition(currentItem)
        }
    }
}
