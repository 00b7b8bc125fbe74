/*
 * Reports whether the tracked view is shown, has nonzero size and has a visible region on screen,
 * then reposts itself after 200 ms while the view's observer is alive.
 */
package app.ui

/**
 * ViewVisibilityListener 에 대한 작업
 */
internal class VisibilityCheckTask(val owner: ViewVisibilityListener) : Runnable {
  override fun run() {
    owner.trackedViewRef.get()?.let { view ->
      val visible = view.isShown
        && view.width != 0 && view.height != 0
        && view.getGlobalVisibleRect(owner.visibleRect)
      if (visible) {
        owner.listener?.onShow()
      } else {
        owner.listener?.onHide()
      }
    }
    val view = owner.trackedViewRef.get()
    // 뷰가 살아 있는 동안 200ms 후 다시 검사
    if (view != null && view.viewTreeObserver.isAlive) {
      owner.uiThreadExecutor.runSafely {
        owner.uiThreadExecutor.execute(this@VisibilityCheckTask, 200)
      }
    }
  }
}
