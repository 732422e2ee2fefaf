/*
 * Runs background work on one shared single-thread scheduled executor and holds plain Runnable
 * submissions in a queue until start() opens the gate. start() sets the enabled flag and resubmits
 * everything queued; after that, Runnables go straight to the executor. Callables and periodic
 * tasks skip the gate and are scheduled at once.
 */
package briroro;

import android.os.Build;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BackgroundExecutor {

    public static final int poolSize = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
            ? Runtime.getRuntime().availableProcessors()
            : DisplayUtils.getNumberOfCores()) * 2;

    public static BackgroundExecutor instance = new BackgroundExecutor();
    public static AtomicBoolean enabled = new AtomicBoolean(false);

    public ScheduledExecutorService executor;
    public ConcurrentLinkedQueue<Runnable> pending;

    public BackgroundExecutor() {
        pending = new ConcurrentLinkedQueue<Runnable>();
        // One worker thread means submitted tasks never run concurrently with one another.
        executor = Executors.newScheduledThreadPool(1);
    }

    /**
     * Returns null when the task was queued before start(), so callers cannot rely on getting a
     * Future.
     */
    public static Future submit(Runnable runnable) {
        return instance.submitOrQueue(runnable);
    }

    public static Future submit(Callable callable) {
        return instance.executor.submit(callable);
    }

    public static ScheduledFuture submit(Runnable runnable, long duration, TimeUnit unit) {
        // The first run starts immediately, then repeats every duration units; e.g. 5 with SECONDS
        // fires at 0, 5 and 10 seconds until cancelled.
        return instance.executor.scheduleAtFixedRate(runnable, 0, duration, unit);
    }

    public static synchronized void start() {
        enabled.set(true);
        // enabled is already true at this point, so each queued task is submitted directly rather
        // than queued again.
        for (Runnable runnable : instance.pending) {
            instance.submitOrQueue(runnable);
        }
        instance.pending.clear();
    }

    // Tasks submitted before start() are held back until it is called. The gate is read under
    // start()'s lock, so a task is either queued before the drain or submitted after the flip.
    private Future submitOrQueue(Runnable runnable) {
        synchronized (BackgroundExecutor.class) {
            if (!enabled.get()) {
                this.pending.add(runnable);
                return null;
            }
        }
        return this.executor.submit(runnable);
    }
}
