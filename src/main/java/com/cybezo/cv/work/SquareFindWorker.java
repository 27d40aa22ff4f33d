/*
 * Converts one NV21 camera frame to RGBA, runs the scanner over it, and hands the corner points
 * back through the callback along with the index the worker was built with. The worker takes
 * ownership of yuvMat: doWork releases it in every case, so the caller must not touch that Mat
 * after passing it in. Any exception is printed and swallowed, which leaves pointInfo null, so
 * onSquareFound is called exactly once per doWork.
 */
package com.cybezo.cv.work;

import com.cybezo.cv.Scanner;
import com.cybezo.cv.model.Pair;
import com.cybezo.cv.model.PointD;
import com.cybezo.cv.model.PointInfo;
import com.cybezo.opencv.OpenCvUtils;

import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

import java.util.List;

/**
 * Looks for a page in one camera frame off the UI thread. The frame is the camera's NV21 buffer;
 * it is turned into RGBA here, scanned, and released; the callback hears the result in any case.
 */
public class SquareFindWorker extends Worker {
    private final Scanner scanner;
    private final Mat yuvMat;
    private final CallBack callBack;
    /**
     * Never read here except to be passed back unchanged in onSquareFound.
     */
    private final int index;

    public SquareFindWorker(Scanner scanner, Mat yuvMat, CallBack callBack, int index) {
        this.scanner = scanner;
        this.yuvMat = yuvMat;
        this.callBack = callBack;
        this.index = index;
    }

    @Override
    public void doWork() {
        PointInfo pointInfo = null;
        Mat rgba = new Mat();
        try {
            // An empty frame skips conversion and scanning and is reported as null.
            if (!yuvMat.empty()) {
                Imgproc.cvtColor(yuvMat, rgba, Imgproc.COLOR_YUV2RGBA_NV21, 4);
                Pair<List<Point>, Mat> result = scanner.scan(rgba);
                // The Mat half of the scan result is not used here, so its native memory is freed
                // at once.
                result.second.release();
                List<PointD> pointDs = OpenCvUtils.toPointDs(result.first);
                // A null list and an empty list both mean no page, reported as a null pointInfo.
                if (pointDs != null && !pointDs.isEmpty()) {
                    pointInfo = new PointInfo(pointDs);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            rgba.release();
            yuvMat.release();
        }
        // This runs after the finally block, so both Mats are already released even when cvtColor
        // or scan threw.
        callBack.onSquareFound(index, pointInfo);
    }

    /**
     * Hears what a SquareFindWorker found in the frame it was given.
     */
    public interface CallBack {
        /**
         * @param index     the index the worker was made with
         * @param pointInfo the page's corners in the frame, or null when none was found
         */
        void onSquareFound(int index, PointInfo pointInfo);
    }
}
