/*
 * Coroutine exception handler that logs uncaught background throwables through the holder's
 * logger, tagging each one as an error, an exception or another throwable. Nothing is rethrown.
 */
package errors;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class LoggingExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler
{
	public final ExecutorHolder logger;

	public LoggingExceptionHandler(final CoroutineExceptionHandler.Key key, final ExecutorHolder logger)
	{
		super(key);
		this.logger = logger;
	}

	public final void handleException(final CoroutineContext coroutineContext, final Throwable exception)
	{
		// Error and Exception are separate Throwable subclasses, so any other direct Throwable
		// subclass reaches the last branch, whose message has no comma.
		if (exception instanceof Error)
		{
			logger.logger.log("Background error, " + exception);
		}
		else if (exception instanceof Exception)
		{
			logger.logger.log("Background exception, " + exception);
		}
		else
		{
			logger.logger.log("Background throwable " + exception);
		}
	}
}
