/*
 * Hooks a weakly held view's tree observer so that each pre-draw and global layout pass reposts
 * one VisibilityCheckTask on the UI executor. The task reads visibleRect, listener and the view
 * reference from this object and reposts itself, so removeCallback must run to stop it. Listeners
 * attach in the constructor only while the view and its observer are alive.
 */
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
   * Drops any pending copy of the check before posting it again; returning true lets the draw
   * proceed.
   */
  override fun onPreDraw(): Boolean {
    uiThreadExecutor.runSafely {
      uiThreadExecutor.remove(checkTask)
    }
    uiThreadExecutor.execute(checkTask)
    return true
  }

  override fun onGlobalLayout() {
    uiThreadExecutor.runSafely {
      uiThreadExecutor.remove(checkTask)
    }
    uiThreadExecutor.execute(checkTask)
  }

  /**
   * Drops the callback, the pending check and the tree observer listeners, which ends the
   * 200 ms re-check loop.
   */
  fun removeCallback() {
    listener = null
    uiThreadExecutor.remove(checkTask)
    val view = trackedViewRef.get()
    if (view != null && view.viewTreeObserver.isAlive) {
      view.viewTreeObserver.apply {
        removeOnPreDrawListener(this@ViewVisibilityListener)
        removeOnGlobalLayoutListener(this@ViewVisibilityListener)
      }
    }
  }

  private fun attachListeners() {
    val view = trackedViewRef.get()
    if (view != null && view.viewTreeObserver.isAlive) {
      view.viewTreeObserver.apply {
        addOnPreDrawListener(this@ViewVisibilityListener)
        addOnGlobalLayoutListener(this@ViewVisibilityListener)
      }
    }
  }
}
