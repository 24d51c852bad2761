package com.selravia.ics.util;

/**
 * <p/>
 * The <code>Stopwatch</code> class has a <code>elapsed()</code> method
 *
 */
public class Stopwatch {

    /**
     * Creates a a Stopwatch.
     */
    public Stopwatch() {
        // A new Stopwatch starts running at once. Use Stopwatch(false) for one that starts
        // stopped.
        reset();
    }

    public Stopwatch(boolean start) {
        reset(start);
    }

    /**
     * Start the stopwatch.
     */
    public void start() {
        if (!isRunning()) {
            start = new Long(System.currentTimeMillis());
        }
    }

    /**
     * Stop the stopwatch.
     */
    public void stop() {
        if (isRunning()) {
            // Each run adds to elapsed. For example, starting at 1000 and stopping at 1250 adds
            // 250 ms.
            elapsed += (System.currentTimeMillis() - start);
            start = null;
        }
    }

    /**
     * Reset the stopwatch back to 0 with no time elapsed and
     * start it running.
     */
    public void reset() {
        reset(true);
    }

    /**
     * Reset the stopwatch back to 0 with no time elapsed.
     *
     * @param restart If true, the stopwatch continues to run.  If false,
     *                the stopwatch is stopped.
     */
    public void reset(boolean restart) {
        elapsed = 0;
        if (restart) {
            start = new Long(System.currentTimeMillis());
        } else {
            start = null;
        }
    }

    /**
     * Get the time elapsed on the stopwatch. If the stopwatch
     * is running, it is stopped and restarted to get the elapsed time.
     *
     * @return The elapsed time in milliseconds.
     */
    public long elapsed() {
        long retval = 0;
        boolean isRunning = isRunning();
        // Stopping folds the current run into elapsed, then a running watch restarts from now, so
        // repeated calls keep counting.
        stop();
        retval = elapsed;
        if (isRunning)
            start();
        return retval;
    }

    public void print(String s) {
        // This goes through elapsed(), so printing does not stop a running watch.
        System.out.println(s + ": " + elapsed());
    }

    public boolean isRunning() {
        return (start != null);
    }

    /**
     * Count of elapsed time for the stopwatch.
     * This value does not include the time since
     * the stopwatch was started.
     */
    private long elapsed = 0;

    /**
     * Epoch in milliseconds when the stop watch was most recently started.
     * If null, watch is not running.
     */
    private Long start;
}
