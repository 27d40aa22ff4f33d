package com.cybezo.tf;

import java.util.Comparator;

/**
 * Orders corners by ascending x of their point; equal x compares as 0.
 */
final class CornerXComparator implements Comparator<Corner> {

    public int compareX(Corner o1, Corner o2) {
        return o1.point.x == o2.point.x ? 0 : o1.point.x < o2.point.x ? -1 : 1;
    }

    @Override
    public int compare(Corner lhs, Corner rhs) {
        return compareX(lhs, rhs);
    }
}
