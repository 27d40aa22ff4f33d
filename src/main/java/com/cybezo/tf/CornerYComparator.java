/*
 * Orders corners by the y coordinate of their point, smallest first, with equal y comparing as 0.
 */
package com.cybezo.tf;

import java.util.Comparator;

final class CornerYComparator implements Comparator<Corner> {

    @Override
    public int compare(Corner o1, Corner o2) {
        return o1.point.y == o2.point.y ? 0 : o1.point.y < o2.point.y ? -1 : 1;
    }
}
