package app.ui

import android.view.View
import errors.HandlerExecutor
import java.lang.ref.WeakReference
import java.util.WeakHashMap

internal class ViewVisibilityTracker(private val uiThreadExecutor: HandlerExecutor) {
  private val lock = Object()
  /**
   * Weak keys let views that are no longer referenced drop out along with their listeners.
   */
  private val trackers = WeakHashMap<View, ViewVisibilityListener>()

  fun track(view: View, listener: Callback) {
    // The lock ensures one listener per view when track is called from several threads. Assigning
    // the callback replaces any earlier one.
    val tracker = synchronized(lock) {
      trackers[view] ?: ViewVisibilityListener(WeakReference(view), uiThreadExecutor).also {
        trackers[view] = it
      }
    }
    tracker.listener = listener
  }

  /**
   * Stops tracking the view: its listener is detached, so no further visibility checks run for it.
   */
  fun untrack(view: View) {
    synchronized(lock) { trackers.remove(view) }?.removeCallback()
  }
}
