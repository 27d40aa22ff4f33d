package com.cybezo.cv.tracker;

import android.content.Context;

import com.cybezo.cv.model.PointInfo;
import com.cybezo.cv.work.SquareFindWorker;
import com.cybezo.cv.work.SquareFindWorker$CallBack;

import org.opencv.core.Mat;

/**
 * Finds the page in camera frames. track works on one frame at once; trackFrame looks at the
 * newest frame in the background, one frame at a time: while a worker runs, newer frames are let
 * go.
 */
public abstract class AbsTracker {
    protected final Context context;
    private SquareFindWorker worker;
    private boolean busy = false;
    private boolean closed = false;

    public AbsTracker(Context context) {
        this.context = context;
    }

    /** The page's corners in the frame, or null when there is none. */
    public abstract PointInfo track(Mat frame);

    /** A worker that looks at the camera view's newest frame and tells callBack with index. */
    public abstract SquareFindWorker createWorker(SquareFindWorker$CallBack callBack, int index);

    /**
     * Starts a worker on the newest frame unless the previous one has not finished yet.
     *
     * @return false when the frame is let go
     */
    public synchronized boolean trackFrame(int index, final SquareFindWorker$CallBack callBack) {
        if (busy || closed) {
            return false;
        }
        busy = true;
        worker = createWorker(new SquareFindWorker$CallBack() {
            @Override
            public void onSquareFound(int index, PointInfo pointInfo) {
                synchronized (AbsTracker.this) {
                    busy = false;
                    if (closed) {
                        return;
                    }
                }
                callBack.onSquareFound(index, pointInfo);
            }
        }, index);
        worker.start();
        return true;
    }

    public synchronized void close() {
        closed = true;
        if (worker != null) {
            worker.stop();
        }
    }
}
