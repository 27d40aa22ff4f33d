/*
 * Describes one page and passes it through Android's Parcel, so it can travel between screens. The
 * constructor and setPolygon keep fallBack in step with the polygon: anything but four corners
 * makes it true, and setFallBack can still override it afterwards. writeToParcel and the Parcel
 * constructor must write and read the same fields in the same order. A point count of -1 stands
 * for no polygon. The angle travels as its ordinal, so reordering the Angle constants changes what
 * stored parcels decode to.
 */
package com.cybezo.cv.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.opencv.core.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * One captured page: the photo's path and size, the page's corners in the photo (polygon), and
 * what the user set for it (turn, enhancement). A fallBack page has no usable corners and is used
 * whole; an unmodified page has not been through corner correction yet.
 */
public class ScanInfo implements Parcelable {
    private String path;
    private Size size;
    private PointInfo polygon;
    /**
     * A new page has no turn and is marked unmodified; DotModifyView.applyDots clears unmodified.
     */
    private Angle angle = Angle.ANGLE_0;
    private boolean enhance;
    private boolean fallBack;
    private boolean unmodified = true;

    public ScanInfo(String path, Size size, PointInfo polygon) {
        this.path = path;
        this.size = size;
        // Goes through setPolygon so that fallBack is derived from the corners given; for example,
        // a three-point polygon yields fallBack true.
        setPolygon(polygon);
    }

    protected ScanInfo(Parcel in) {
        path = in.readString();
        // Width is read before height, matching the order in writeToParcel.
        size = new Size(in.readDouble(), in.readDouble());
        int count = in.readInt();
        // A count of -1 means the polygon was null when written, so polygon stays null. fallBack
        // is read from the parcel further down rather than recomputed from these points.
        if (count >= 0) {
            List<PointD> points = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                points.add(new PointD(in.readDouble(), in.readDouble()));
            }
            polygon = new PointInfo(points);
        }
        // The stored ordinal indexes Angle.values(), so a number outside 0..3 throws here.
        angle = Angle.values()[in.readInt()];
        enhance = in.readInt() != 0;
        fallBack = in.readInt() != 0;
        unmodified = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeDouble(size.width);
        dest.writeDouble(size.height);
        // Writes -1 for a missing polygon so the reader can tell it apart from an empty one, which
        // has count 0.
        dest.writeInt(polygon == null ? -1 : polygon.getPoints().size());
        if (polygon != null) {
            for (PointD point : polygon.getPoints()) {
                dest.writeDouble(point.x);
                dest.writeDouble(point.y);
            }
        }
        // Written as an ordinal, so the Angle constants' order is part of the parcel format.
        dest.writeInt(angle.ordinal());
        dest.writeInt(enhance ? 1 : 0);
        dest.writeInt(fallBack ? 1 : 0);
        dest.writeInt(unmodified ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this field; Android uses it to rebuild a ScanInfo from a parcel through
     * the protected constructor.
     */
    public static final Creator<ScanInfo> CREATOR = new Creator<ScanInfo>() {
        @Override
        public ScanInfo createFromParcel(Parcel in) {
            return new ScanInfo(in);
        }

        @Override
        public ScanInfo[] newArray(int size) {
            return new ScanInfo[size];
        }
    };

    public String getPath() {
        return path;
    }

    public Size getSize() {
        return size;
    }

    public PointInfo getPolygon() {
        return polygon;
    }

    /** A polygon without four corners marks the page as fallBack: it is then used whole. */
    public void setPolygon(PointInfo polygon) {
        this.polygon = polygon;
        this.fallBack = polygon == null || polygon.getPoints().size() != 4;
    }

    public Angle getAngle() {
        return angle;
    }

    public void setAngle(Angle angle) {
        this.angle = angle;
    }

    public boolean isEnhance() {
        return enhance;
    }

    public void setEnhance(boolean enhance) {
        this.enhance = enhance;
    }

    public boolean isFallBack() {
        return fallBack;
    }

    /**
     * Sets the flag directly without looking at the polygon; a later setPolygon recomputes it.
     */
    public void setFallBack(boolean fallBack) {
        this.fallBack = fallBack;
    }

    public boolean isUnmodified() {
        return unmodified;
    }

    public void setUnmodified(boolean unmodified) {
        this.unmodified = unmodified;
    }

    /**
     * Clockwise turn of a page, in quarter turns.
     */
    public enum Angle {
        /**
         * The constants must keep this order, because next() and the parcel format both rely on
         * their ordinals.
         */
        ANGLE_0(0), ANGLE_90(90), ANGLE_180(180), ANGLE_270(270);

        private final int value;

        Angle(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The angle a further quarter turn clockwise gives; 270 turns back to 0. */
        public Angle next() {
            // Example: ANGLE_270 has ordinal 3, and (3 + 1) % 4 = 0 gives ANGLE_0.
            return values()[(ordinal() + 1) % 4];
        }
    }
}
