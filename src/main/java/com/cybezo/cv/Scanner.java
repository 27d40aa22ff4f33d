package com.cybezo.cv;

import com.cybezo.cv.model.Pair;

import org.opencv.core.Mat;
import org.opencv.core.Point;

import java.util.List;

/**
 * Finds a page's corners in a frame. scan and detect are one entry under two names: a scanner
 * overrides one of them, and each hands on to the other.
 *
 * @return the corners in the frame's coordinates (null when none) and the edge image they came
 * from
 */
public abstract class Scanner {

    public Pair<List<Point>, Mat> scan(Mat src) {
        return detect(src);
    }

    public Pair<List<Point>, Mat> detect(Mat src) {
        return scan(src);
    }
}
