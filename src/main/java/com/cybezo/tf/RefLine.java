/*
 * Mutable holder for the two end points of a full-width line, with no behaviour.
 */
package com.cybezo.tf;

import org.opencv.core.Point;

/**
 * A segment extended across the whole image.
 */
class RefLine {
    Point start;
    Point end;
}
