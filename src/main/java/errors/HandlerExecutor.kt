package errors

import android.os.Handler
import java.util.concurrent.Executor

/**
 * Runs tasks on the handler's thread. execute always posts, even when called on that thread, so a
 * task runs after the caller's current work rather than inside it.
 */
class HandlerExecutor(private val handler: Handler) : Executor {
    override fun execute(command: Runnable) {
        handler.post(command)
    }

    fun execute(command: Runnable, delayMillis: Long) {
        handler.postDelayed(command, delayMillis)
    }

    fun post(command: Runnable) = execute(command)

    fun remove(command: Runnable) {
        handler.removeCallbacks(command)
    }

    /**
     * Runs the block at once; an exception it throws is swallowed.
     */
    inline fun runSafely(block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
        }
    }
}
