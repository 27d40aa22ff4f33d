package com.cybezo.cv.model;

/**
 * Clockwise turn of a page, in quarter turns.
 */
public enum ScanInfo$Angle {
    ANGLE_0(0), ANGLE_90(90), ANGLE_180(180), ANGLE_270(270);

    private final int value;

    ScanInfo$Angle(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The angle a further quarter turn clockwise gives; 270 turns back to 0. */
    public ScanInfo$Angle next() {
        return values()[(ordinal() + 1) % 4];
    }
}
