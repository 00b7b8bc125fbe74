package app.ui

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import errors.HandlerExecutor
import java.lang.ref.Reference

internal class ViewVisibilityListener(
  val trackedViewRef: Reference<View?>,
  val uiThreadExecutor: HandlerExecutor
) :
  ViewTreeObserver.OnPreDrawListener,
  ViewTreeObserver.OnGlobalLayoutListener {

  val visibleRect = Rect()
  var listener: Callback? = null
  val checkTask = VisibilityCheckTask(this)

  init {
    attachListeners()
  }

  /**
   * Removing the pending check before posting keeps at most one check queued per draw or layout
   * pass.
   */
  override fun onPreDraw(): Boolean {
    uiThreadExecutor.runSafely {
      uiThreadExecutor.remove(checkTask)
    }
    uiThreadExecutor.execute(checkTask)
    // Returning true never cancels the draw.
    return true
  }

  override fun onGlobalLayout() {
    uiThreadExecutor.runSafely {
      uiThreadExecutor.remove(checkTask)
    }
    uiThreadExecutor.execute(checkTask)
  }

  private fun attachListeners() {
    val view = trackedViewRef.get()
    // Listeners attach only once, at construction. A later change of the view's tree observer is
    // not followed.
    if (view != null && view.viewTreeObserver.isAlive) {
      view.viewTreeObserver.apply {
        addOnPreDrawListener(this@ViewVisibilityListener)
        addOnGlobalLayoutListener(this@ViewVisibilityListener)
      }
    }
  }
}
