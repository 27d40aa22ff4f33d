/*
 * A mutable width and height pair in double precision.
 */
package com.cybezo.cv.model;

public class SizeD {
    public double width;
    public double height;

    public SizeD(double width, double height) {
        this.width = width;
        this.height = height;
    }
}
