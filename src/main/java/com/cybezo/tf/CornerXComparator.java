/*
 * Orders corners by the x coordinate of their point, smallest first, with equal x comparing as 0.
 */
package com.cybezo.tf;

import java.util.Comparator;

final class CornerXComparator implements Comparator<Corner> {

    @Override
    public int compare(Corner o1, Corner o2) {
        return o1.point.x == o2.point.x ? 0 : o1.point.x < o2.point.x ? -1 : 1;
    }
}
