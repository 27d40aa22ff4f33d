/*
 * Orders OpenCV points by x coordinate, smallest first, with equal x comparing as 0.
 */
package com.cybezo.tf;

import java.util.Comparator;

import org.opencv.core.Point;

final class PointXComparator implements Comparator<Point> {

    @Override
    public int compare(Point o1, Point o2) {
        return o1.x == o2.x ? 0 : o1.x < o2.x ? -1 : 1;
    }
}
