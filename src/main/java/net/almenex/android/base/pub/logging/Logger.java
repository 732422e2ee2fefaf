package net.almenex.android.base.pub.logging;

import briroro.UnhandledExceptionTask;

/**
 * Reports an exception of the SDK as a crash report to the log writer. It runs on the caller's
 * thread, so a crash is kept before the thread's previous handler ends the process.
 */
public final class Logger {

    public static void notify(Throwable throwable) {
        new UnhandledExceptionTask(throwable).run();
    }
}
