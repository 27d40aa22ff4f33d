package com.cybezo.cv.work;

/**
 * Thrown inside a worker's doWork once the worker was stopped.
 */
public class Worker$WorkStoppedException extends Exception {
    public Worker$WorkStoppedException() {
        super("work stopped");
    }
}
