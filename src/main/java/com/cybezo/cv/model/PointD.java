/*
 * A mutable point with double coordinates; the no-argument constructor leaves both coordinates at
 * zero.
 */
package com.cybezo.cv.model;

/**
 * A point with double coordinates, in the pixel space of whatever image it belongs to.
 */
public class PointD {
    public double x;
    public double y;

    public PointD() {
    }

    public PointD(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
