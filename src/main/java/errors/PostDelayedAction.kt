package errors

/**
 * Once run, schedules the action on the executor after the given delay.
 */
class PostDelayedAction(
    private val executor: HandlerExecutor,
    private val action: () -> Unit,
    private val delayMillis: Long
) : Runnable {
    override fun run() {
        executor.execute(Runnable(action), delayMillis)
    }
}
