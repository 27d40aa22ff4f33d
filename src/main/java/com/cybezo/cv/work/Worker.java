/*
 * Runs a doWork body once as a Runnable, gated by a stop flag that any thread may set. If stop
 * comes first, run skips doWork entirely. Once doWork has begun, only its own calls to
 * checkStopped end it early.
 */
package com.cybezo.cv.work;

/**
 * A piece of background work that can be told to stop; doWork checks for that with checkStopped.
 */
public abstract class Worker implements Runnable {
    /**
     * Volatile, so the worker thread sees a stop() made on another thread without locking.
     */
    private volatile boolean stopped = false;

    public abstract void doWork();

    @Override
    public void run() {
        if (!stopped) {
            doWork();
        }
    }

    /** Runs the work on a new thread. */
    public void start() {
        new Thread(this).start();
    }

    public void stop() {
        stopped = true;
    }

    protected void checkStopped() throws WorkStoppedException {
        if (stopped) {
            throw new WorkStoppedException();
        }
    }

    /**
     * Thrown inside a worker's doWork once the worker was stopped.
     */
    public static class WorkStoppedException extends Exception {
        public WorkStoppedException() {
            super("work stopped");
        }
    }
}
