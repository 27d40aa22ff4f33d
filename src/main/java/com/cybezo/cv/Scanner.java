package com.cybezo.cv;

import com.cybezo.cv.model.Pair;

import org.opencv.core.Mat;
import org.opencv.core.Point;

import java.util.List;

/**
 * Finds a page's corners in a frame.
 */
public abstract class Scanner {

    /**
     * @return the corners in the frame's coordinates (null when none) and the edge image they came
     * from
     */
    public abstract Pair<List<Point>, Mat> scan(Mat src);
}
