package net.almenex.android.base.pub.error;

import net.almenex.android.base.pub.logging.Logger;

/**
 * Implementation detail. This is the handler for uncaught exceptions in the
 * thread which reports the SDK's own exceptions and passes every exception
 * on to the existing handler.
 *
 */
public final class MNetExceptionHandler implements
		Thread.UncaughtExceptionHandler {

	public static final String TAG = "##MNetExceptionHandler";
	public Thread.UncaughtExceptionHandler mExistingUncaughtExceptionHandler;

	/**
	 * Wrap the exception handler and bind our exception handler to it.
	 *
	 * @param existingExceptionHandler Any existing exception handler
	 */
	public MNetExceptionHandler(final Thread.UncaughtExceptionHandler existingExceptionHandler) {
		mExistingUncaughtExceptionHandler = existingExceptionHandler;
	}

	/**
	 * @param throwable whose stack trace is to be checked
	 * @return true if the SDK has generated the exception
	 */
	private boolean isOurs(final Throwable throwable) {
		// A null throwable or trace counts as not the SDK's, but it is still forwarded below.
		if (throwable == null || throwable.getStackTrace() == null) {
			return false;
		}

		final StackTraceElement[] stackTraceElements = throwable.getStackTrace();
		for (int i = 0; i < stackTraceElements.length; i++) {
			final StackTraceElement element = stackTraceElements[i];
			// Any single frame from this package tree marks the exception as the SDK's, even when
			// app code threw it further down the stack.
			if (element.getClassName().contains("net.almenex.android")) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void uncaughtException(final Thread thread, final Throwable throwable) {
		if (isOurs(throwable)) {
			Logger.notify(throwable);
		}

		// Every exception is forwarded after reporting, so the previous handler still runs. A null
		// handler ends the chain here.
		if (mExistingUncaughtExceptionHandler != null) {
			mExistingUncaughtExceptionHandler
					.uncaughtException(thread, throwable);
		}
	}
}
