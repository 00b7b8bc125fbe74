/*
 * Lazy initializer producing a HandlerExecutor bound to a Handler on the main looper.
 */
package app.ads

import android.os.Handler
import android.os.Looper
import errors.HandlerExecutor

object MainExecutorFactory : () -> HandlerExecutor {
    override fun invoke(): HandlerExecutor {
        return HandlerExecutor(Handler(Looper.getMainLooper()))
    }
}
