/*
 * Holds a segment's two end points; the constructor sets both, and the fields stay mutable
 * afterwards.
 */
package com.cybezo.tf;

import org.opencv.core.Point;

/**
 * An edge segment found by the Hough transform.
 */
class Segment {
    Point start;
    Point end;

    Segment(Point start, Point end) {
        this.start = start;
        this.end = end;
    }
}
