/*
 * Adapts TFScanner to the tracker base class: track scans a frame and wraps the found corners as a
 * PointInfo, and createWorker gives a SquareFindWorker the shared scanner and a frame taken from
 * the camera view. setCameraView must be called before createWorker. close closes the parent first
 * and then the scanner's sessions, after which scans throw.
 */
package com.cybezo.tf;

import android.content.Context;

import com.cybezo.cv.model.Pair;
import com.cybezo.cv.model.PointD;
import com.cybezo.cv.model.PointInfo;
import com.cybezo.cv.tracker.AbsTracker;
import com.cybezo.cv.view.AbsCameraView;
import com.cybezo.cv.work.SquareFindWorker;
import com.cybezo.opencv.OpenCvCameraView;
import com.cybezo.opencv.OpenCvUtils;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.Point;

public class TFTracker extends AbsTracker {

    private OpenCvCameraView cameraView;
    private final TFScanner scanner;

    public TFTracker(Context context) {
        super(context);
        scanner = new TFScanner(context);
    }

    @Override
    public PointInfo track(Mat img) {
        Pair<List<Point>, Mat> results = scanner.scan(img);

        List<PointD> points = new ArrayList<>();
        // The scanner gives null when no four-corner shape was found; that and an empty list both
        // make track return null.
        if (results.first != null && !results.first.isEmpty()) {
            points.addAll(OpenCvUtils.toPointDs(results.first));
        }
        return points.isEmpty() ? null : new PointInfo(points);
    }

    @Override
    public SquareFindWorker createWorker(SquareFindWorker.CallBack callBack, int index) {
        // Every worker gets the same scanner, so workers share its two model sessions and its
        // slow-frame counters.
        Mat mat = cameraView.getFrameMat(false);
        return new SquareFindWorker(scanner, mat, callBack, index);
    }

    @Override
    public void close() {
        super.close();
        scanner.close();
    }

    public void setCameraView(AbsCameraView cameraView) {
        // The cast requires an OpenCvCameraView; any other view type throws ClassCastException.
        this.cameraView = (OpenCvCameraView) cameraView;
    }

    /**
     * Turns false once the scanner has timed three slow early frames in a row.
     */
    public boolean isEnabled() {
        return scanner.isEnabled();
    }
}
