package net.almenex.android.base.pub.logging;

import briroro.BackgroundExecutor;
import briroro.UnhandledExceptionTask;

/**
 * Reports an exception of the SDK as a crash report to the log writer.
 */
public final class Logger {

    public static void notify(Throwable throwable) {
        BackgroundExecutor.submit(new UnhandledExceptionTask(throwable));
    }
}
