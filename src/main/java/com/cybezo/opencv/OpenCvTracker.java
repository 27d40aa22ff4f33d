/*
 * Adapts OpenCVScanner to the tracker interface: track finds a quad in one image and wraps its
 * corners, and createWorker builds a background worker from the current camera frame.
 */
package com.cybezo.opencv;

import android.content.Context;

import com.cybezo.cv.model.Pair;
import com.cybezo.cv.model.PointD;
import com.cybezo.cv.model.PointInfo;
import com.cybezo.cv.tracker.AbsTracker;
import com.cybezo.cv.view.AbsCameraView;
import com.cybezo.cv.work.SquareFindWorker;

import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.Point;

public class OpenCvTracker extends AbsTracker {

    private OpenCVScanner scanner = new OpenCVScanner();
    private OpenCvCameraView cameraView;

    public OpenCvTracker(Context context) {

        super(context);

    }

    /**
     * Returns null when the scanner finds no quad; the scanner's edge image is discarded.
     */
    @Override
    public PointInfo track(Mat srcMat) {
        Pair<List<Point>, Mat> result = scanner.scan(srcMat);
        List<Point> pointList = result.first;
        List<PointD> pointDList = OpenCvUtils.toPointDs(pointList);

        if (pointDList != null && !pointDList.isEmpty()) {
            PointInfo pointInfo = new PointInfo(pointDList);
            return pointInfo;
        } else {
            return null;
        }
    }

    @Override
    public SquareFindWorker createWorker(SquareFindWorker.CallBack callBack, int callBackYuvIndex) {
        // Passes an unconverted YUV copy of the current frame; setCameraView must be called first.
        // The scanner instance is shared with track.
        return new SquareFindWorker(scanner, cameraView.getFrameMat(false), callBack, callBackYuvIndex);
    }

    /**
     * The cast throws ClassCastException for any view that is not an OpenCvCameraView.
     */
    public void setCameraView(AbsCameraView cameraView) {
        this.cameraView = (OpenCvCameraView) cameraView;
    }

}
