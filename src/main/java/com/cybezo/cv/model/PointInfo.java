/*
 * Wraps a list of corner points. The list is stored and returned as given, so changes made through
 * the list show here.
 */
package com.cybezo.cv.model;

import java.util.List;

/**
 * The corners of a detected page, in the coordinates of the frame they were found in.
 */
public class PointInfo {
    private final List<PointD> points;

    public PointInfo(List<PointD> points) {
        this.points = points;
    }

    public List<PointD> getPoints() {
        return points;
    }
}
