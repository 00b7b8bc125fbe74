/*
 * Lazy initializer that builds the tracker on the manager's executor, creating that executor
 * first.
 */
package app.ads

import app.ui.ViewVisibilityTracker

internal class VisibilityTrackerFactory(private val manager: AdropManager) : () -> ViewVisibilityTracker {
    override fun invoke(): ViewVisibilityTracker {
        return ViewVisibilityTracker(manager.executor)
    }
}
