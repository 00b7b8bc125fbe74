package errors

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The SDK's background scope. Each task runs on the IO dispatcher under a SupervisorJob, so a task
 * that throws is only logged and does not cancel the tasks launched after it.
 */
class DiskCache {
    private val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.IO +
            LoggingExceptionHandler(CoroutineExceptionHandler, ExecutorHolder(DiskCache::class.java))
    )

    /**
     * The block has no receiver, so inside it `this` still means the caller.
     */
    fun launch(block: suspend () -> Unit): Job = scope.launch { block() }
}
