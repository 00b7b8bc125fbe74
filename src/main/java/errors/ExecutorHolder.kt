package errors

import logging.Logger

/**
 * Holds the logger through which LoggingExceptionHandler reports background failures.
 */
class ExecutorHolder(cls: Class<*>) {
    @JvmField
    val logger = Logger(cls)
}
