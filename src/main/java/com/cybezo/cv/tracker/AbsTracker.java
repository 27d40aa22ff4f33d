/*
 * Throttles page detection on camera frames so that at most one background worker runs at a time.
 * trackFrame, close and the worker's callback share busy and closed under the tracker's monitor.
 * The callback clears busy and wakes close, then passes the result on outside the lock. Once
 * closed, no new worker starts and results still arriving are dropped.
 */
package com.cybezo.cv.tracker;

import android.content.Context;

import com.cybezo.cv.model.PointInfo;
import com.cybezo.cv.work.SquareFindWorker;

import org.opencv.core.Mat;

/**
 * Finds the page in camera frames. track works on one frame at once; trackFrame looks at the
 * newest frame in the background, one frame at a time: while a worker runs, newer frames are let
 * go. close waits for the running worker, so that a subclass may free what it uses after it.
 */
public abstract class AbsTracker {
    private static final long CLOSE_WAIT = 2000;

    protected final Context context;
    private boolean busy = false;
    private boolean closed = false;

    public AbsTracker(Context context) {
        this.context = context;
    }

    /** The page's corners in the frame, or null when there is none. */
    public abstract PointInfo track(Mat frame);

    /** A worker that looks at the camera view's newest frame and tells callBack with index. */
    public abstract SquareFindWorker createWorker(SquareFindWorker.CallBack callBack, int index);

    /**
     * Starts a worker on the newest frame unless the previous one has not finished yet.
     *
     * @return false when the frame is let go
     */
    public synchronized boolean trackFrame(int index, final SquareFindWorker.CallBack callBack) {
        if (busy || closed) {
            return false;
        }
        // Set before the worker starts, so a frame arriving meanwhile is refused.
        busy = true;
        createWorker(new SquareFindWorker.CallBack() {
            @Override
            public void onSquareFound(int index, PointInfo pointInfo) {
                // The lock is held only to clear busy. The caller's callback runs unlocked, so a
                // slow listener doesn't hold up trackFrame or close.
                synchronized (AbsTracker.this) {
                    busy = false;
                    AbsTracker.this.notifyAll();
                    if (closed) {
                        return;
                    }
                }
                callBack.onSquareFound(index, pointInfo);
            }
        }, index).start();
        return true;
    }

    public synchronized void close() {
        closed = true;
        // Waits at most CLOSE_WAIT, 2 seconds, in total. If the worker is still running after
        // that, close returns with busy still true.
        long end = System.currentTimeMillis() + CLOSE_WAIT;
        try {
            while (busy && System.currentTimeMillis() < end) {
                // wait releases the monitor so the worker's callback can enter and clear busy; the
                // loop guards against spurious wakeups.
                wait(CLOSE_WAIT);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
