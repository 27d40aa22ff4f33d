/*
 * Mutable holder for a meeting point and its segments, with no behaviour of its own.
 */
package com.cybezo.tf;

import org.opencv.core.Point;

import java.util.List;

/**
 * Where two edge segments meet, with the segments that meet there.
 */
class Corner {
    Point point;
    List<Segment> segments;
}
