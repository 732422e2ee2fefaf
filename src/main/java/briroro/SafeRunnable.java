/*
 * Runnable base that runs execute and logs any Exception instead of propagating it from run.
 */
package briroro;

public abstract class SafeRunnable implements Runnable {

    public abstract void execute();

    @Override
    public void run() {
        try {
            execute();
        } catch (Exception e) {
            DebugLog.logError("##MNetRunnable", e.getMessage(), e);
        }
    }
}
