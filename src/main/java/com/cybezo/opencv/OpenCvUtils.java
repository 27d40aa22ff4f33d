/*
 * Geometry and image helpers for a camera document scanner: they convert points between OpenCV
 * Point and PointD, rotate them for device orientation, choose a stable quadrilateral from a
 * history of detections and flatten the photographed page. correctPerspective drives the main
 * path. warpToScan scales the detected polygon to image pixels. warpPerspective then puts the
 * corners in the order top-left, top-right, bottom-right, bottom-left through sortCorners, which
 * computeOutputSize needs to estimate the page's real proportions before the warp. enhance may
 * then whiten the result. Both stages fail soft and keep the previous image, but a successful warp
 * releases the input Mat.
 */
package com.cybezo.opencv;

import com.cybezo.cv.model.PointD;
import com.cybezo.cv.model.PointInfo;
import com.cybezo.cv.model.ScanInfo;
import com.cybezo.cv.tools.Debug;
import com.cybezo.cv.tools.Number;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import android.graphics.Bitmap;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Converters;

/**
 * Opencv工具类
 */
public class OpenCvUtils {

    private static double scaleFactor = 1.5;

    private static double offset = 0;

    private static int threshold = 110;

    /**
     * Finds the largest part of src that has the aspect ratio of desSize and writes it into dst;
     * the return value scales desSize up to that part. Example: src 1000x800, desSize 400x200
     * gives aspect 2 > 1.25, so dst is 1000x500 and the result is 500/200 = 2.5.
     */
    public static double fitSizeInto(Size src, Size desSize, Size dst) {
        double sourceAspect = src.width / src.height;
        double desAspect = desSize.width / desSize.height;
        if (desAspect > sourceAspect) {
            dst.width = src.width;
            dst.height = src.width / desAspect;
        } else {
            dst.width = src.height * desAspect;
            dst.height = src.height;
        }
        return dst.height / desSize.height;
    }

    /**
     * Euclidean distance, narrowed to float precision.
     */
    public static float distance(Point pt1, Point pt2) {
        return (float) Math.sqrt(Math.pow(pt1.x - pt2.x, 2) + Math.pow(pt1.y - pt2.y, 2));
    }

    /**
     * The target parameters come height first, then width. Example: a 4000x3000 source for
     * 1000x1000 has halves 2000x1500; the loop doubles to 2, then 750 < 1000 stops it, so the
     * result is 2.
     */
    public static int calculateInSampleSize(int srcWidth, int srcHeight, int dstHeight, int dstWidth) {
        int inSampleSize = 1;

        if (srcWidth > dstWidth || srcHeight > dstHeight) {

            final int halfWidth = srcWidth / 2;
            final int halfHeight = srcHeight / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfWidth / inSampleSize) >= dstWidth
                    && (halfHeight / inSampleSize) >= dstHeight) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    //是方向转动后的结果，不是向量
    public static PointD rotatePoint(PointD point, double width, double height, int orientation) {
        PointD desPoint = new PointD();
        if (orientation == 90) {
            desPoint = new PointD(height - point.y, point.x);
        } else if (orientation == 180) {
            desPoint = new PointD(width - point.x, height - point.y);
        } else if (orientation == 270) {
            desPoint = new PointD(point.y, width - point.x);
        } else if (orientation == 0) {
            desPoint = new PointD(point.x, point.y);
        }
        return desPoint;
    }

    public static PointD toPointD(Point point) {
        return new PointD(point.x, point.y);
    }

    public static List<PointD> toPointDs(List<Point> points) {
        // A null list gives null and an empty list gives an empty list; each element is converted
        // into a new list.
        List<PointD> pointDs = points == null ? null : new ArrayList<PointD>();
        if (points != null) {
            for (Point point : points) {
                pointDs.add(toPointD(point));
            }
        }
        return pointDs;
    }

    /**
     * Fits a bitmap inside width x height keeping its aspect ratio; a bitmap that already fits, or
     * a box with no size yet, leaves it as it is.
     */
    public static Bitmap getBitmapIn(Bitmap bitmap, int width, int height) {
        double scale = Math.min(width * 1.0 / bitmap.getWidth(), height * 1.0 / bitmap.getHeight());
        // The scale is computed first, but a box with a zero or negative side returns the input
        // unchanged. Example: 4000x3000 into 1000x1000 gives scale min(0.25, 0.333) = 0.25 and a
        // 1000x750 result.
        if (width <= 0 || height <= 0 || scale >= 1) {
            return bitmap;
        }
        // The Math.max(1, ...) calls keep each side at least one pixel after the int truncation.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
    }

    public static Point toPoint(PointD pointD) {
        return new Point(pointD.x, pointD.y);
    }

    public static List<Point> toPoints(List<PointD> pointDs) {
        // Same null and empty rules as toPointDs, in the other direction.
        List<Point> points = pointDs == null ? null : new ArrayList<Point>();
        if (pointDs != null) {
            for (PointD pointD : pointDs) {
                points.add(toPoint(pointD));
            }
        }
        return points;
    }

    /**
     * Picks the largest-area candidate among those whose area is within maxAreaDiff relative
     * difference of the reference.
     */
    public static PointInfo selectPoint(List<PointInfo> points, int countMin, double maxAreaDiff, boolean requireLatest) {
        if (points == null || points.isEmpty()) {
            return null;
        }
        int sameCount = 0;
        PointInfo selectedPoint = null;

        // The last entry is the reference; the loop walks backward and adopts the first non-null
        // entry as the reference if the last one is null and requireLatest is false.
        PointInfo referencePoint = points.get(points.size() - 1);
        if (referencePoint == null && requireLatest) {
            return null;
        }

        selectedPoint = referencePoint;
        // Areas come from Imgproc.contourArea on the polygon converted by toMat; a null reference
        // starts at area 0 until an older entry replaces it.
        double referenceArea = referencePoint == null ? 0 : Imgproc.contourArea(toMat(referencePoint.getPoints()));
        double selectedArea = referenceArea;
        for (int i = points.size() - 2; i >= 0; i--) {
            PointInfo pointInfo = points.get(i);
            double area = 0;
            if (pointInfo != null) {
                area = Imgproc.contourArea(toMat(pointInfo.getPoints()));
                if (referencePoint == null) {
                    referencePoint = pointInfo;
                    referenceArea = area;
                    selectedArea = area;
                } else {
                    double areaDiff = Math.abs((area - referenceArea) / referenceArea);
                    if (areaDiff < maxAreaDiff) {
                        sameCount++;
                        if (area > selectedArea) {
                            selectedArea = area;
                            selectedPoint = pointInfo;
                        }
                    }
                }
            }
        }
        if (sameCount < countMin) {
            selectedPoint = null;
        }
        return selectedPoint;
    }

    public static List<PointD> rotatePoints(List<PointD> points,
                                            double width,
                                            double height,
                                            int orientation) {
        // The result is a new list and the input list is not modified.
        List<PointD> rotated = new ArrayList<PointD>();
        for (PointD point : points) {
            rotated.add(rotatePoint(point, width, height, orientation));
        }
        return rotated;
    }

    public static Mat toMat(List<PointD> pointDs) {
        return Converters.vector_Point_to_Mat(toPoints(pointDs));
    }

    public static Mat correctPerspective(Mat src, ScanInfo scanInfo) {
        return correctPerspective(src, scanInfo, null);
    }

    /**
     * Each stage runs in its own try block, so an exception in one leaves dst as the last good
     * image. debug, when given, brackets each stage with log and logEnd under the same label.
     */
    public static Mat correctPerspective(Mat src, ScanInfo scanInfo, Debug debug) {
        Mat dst = src;
        if (debug != null) {
            debug.log("透视变换，截取拉伸");
        }
        try {
            dst = warpToScan(src, scanInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (debug != null) {
            debug.logEnd("透视变换，截取拉伸");
            debug.log("优化");
        }
        try {
            dst = enhance(dst, scanInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (debug != null) {
            debug.logEnd("优化");
        }
        return dst;
    }

    /**
     * Scores each contour by the absolute value of Imgproc.contourArea, so the orientation of the
     * points does not matter; on equal areas the earlier contour wins because the comparison is
     * strict.
     */
    public static List<Point> largestContour(List<List<Point>> contours) {
        if (contours == null || contours.isEmpty()) {
            return null;
        }
        int index = -1;
        double maxArea = 0;
        for (int i = 0; i < contours.size(); i++) {
            List<Point> contour = contours.get(i);
            double area = Math.abs(Imgproc.contourArea(new MatOfPoint(contour.toArray(new Point[0]))));
            if (area > maxArea) {
                index = i;
                maxArea = area;
            }
        }
        return contours.get(index);
    }

    /**
     * Rewrites the list in place to exactly top-left, top-right, bottom-right, bottom-left. It
     * reads indices 0 to 3, so it needs at least four points, and clear drops any extras. The
     * centre is the middle of the points' bounding box.
     */
    public static void sortCorners(List<Point> corners) {
        if (corners != null && !corners.isEmpty()) {
            Point maxCorner = null;
            Point minCorner = null;
            for (Point corner : corners) {
                if (minCorner == null) {
                    minCorner = new Point(corner.x, corner.y);
                } else {
                    minCorner.x = Math.min(corner.x, minCorner.x);
                    minCorner.y = Math.min(corner.y, minCorner.y);
                }
                if (maxCorner == null) {
                    maxCorner = new Point(corner.x, corner.y);
                } else {
                    maxCorner.x = Math.max(corner.x, maxCorner.x);
                    maxCorner.y = Math.max(corner.y, maxCorner.y);
                }
            }
            final Point center = new Point(((minCorner.x + maxCorner.x) / 2d), ((minCorner.y + maxCorner.y) / 2d));
            //旋转排序
            Collections.sort(corners, new Comparator<Point>() {
                @Override
                public int compare(Point lhs, Point rhs) {
                    double lhsAngle = angleBetween(center, lhs);
                    double rhsAngle = angleBetween(center, rhs);
                    // angleBetween returns whole numbers, so the ceiling of their difference is
                    // the exact int gap and the comparator orders points by bucket.
                    int dif = (int) Math.ceil(lhsAngle - rhsAngle);
                    return dif;
                }
            });

            // After sorting, the first two points are the upper pair and the last two the lower
            // pair; within each pair the smaller x becomes the left corner.
            Point tl = corners.get(0).x < corners.get(1).x ? corners.get(0) : corners.get(1);
            Point tr = corners.get(0).x < corners.get(1).x ? corners.get(1) : corners.get(0);
            Point br = corners.get(2).x < corners.get(3).x ? corners.get(3) : corners.get(2);
            Point bl = corners.get(2).x < corners.get(3).x ? corners.get(2) : corners.get(3);
            corners.clear();
            corners.add(tl);
            corners.add(tr);
            corners.add(br);
            corners.add(bl);
        }
    }

    private static double angleBetween(Point center, Point point) {
        // The horizontal offset is always zero, so points only split into upper and lower halves
        double dx = point.x - point.x;
        double dy = point.y - center.y;
        double inRads = Math.atan2(dy, dx);
        // Shifts the angle by three eighths of a turn and wraps it at one turn before flooring it
        // to a bucket. A point below the centre in image coordinates (dy > 0) gives pi/2 + 2.356,
        // about 3.93, so bucket 3. A point above it gives about 0.785, so bucket 0, and dy = 0
        // gives bucket 2. Points above the centre therefore sort first.
        inRads = (inRads + 2.356194490192345) % (2d * Math.PI);
        return Math.floor(inRads);
    }

    private static Mat enhance(Mat src, ScanInfo scanInfo) {
        Mat dst = src;
        // Only scans whose ScanInfo asks for enhancement are whitened; otherwise the same Mat
        // comes back.
        if (scanInfo.isEnhance()) {
            dst = whitenPage(dst);
        }
        return dst;
    }

    /**
     * Makes a photographed page read like a scan: each colour channel is divided by its own
     * background (the channel with the text dilated away and smoothed), which turns the paper white
     * whatever its lighting and keeps the colours, then the contrast is raised to darken the text.
     */
    private static Mat whitenPage(Mat src) {
        List<Mat> channels = new ArrayList<Mat>();
        Core.split(src, channels);
        // Dilation takes the local maximum, so dark strokes narrower than this 15x15 rectangle are
        // replaced by the surrounding paper brightness.
        Mat kernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(15, 15));
        // One background Mat is reused for every channel, since each pass overwrites it fully
        // before the divide.
        Mat background = new Mat();
        for (Mat channel : channels) {
            Imgproc.dilate(channel, background, kernel);
            Imgproc.medianBlur(background, background, 21);
            // Computes channel * 255 / background in place. Example: ink at 120 on a background of
            // 200 becomes 153, and paper equal to its background becomes 255.
            Core.divide(channel, background, channel, 255);
        }
        Mat dst = new Mat();
        Core.merge(channels, dst);
        // 255 stays white, 170 becomes 128 and 85 black: the text darkens, the paper stays white.
        dst.convertTo(dst, -1, 1.5, -0.5 * 255);
        return dst;
    }

    /**
     * Returns null unless there are exactly four points. sortCorners reorders the caller's list in
     * place.
     */
    private static Mat warpPerspective(Mat src, List<Point> points) {
        Mat dst = null;
        if (points.size() != 4) {
            return dst;
        }
        sortCorners(points);

        Size outputMatSize = computeOutputSize(src.cols(), src.rows(), points);

        // The target rectangle lists its corners in the same order sortCorners leaves the source
        // points, so the transform maps each corner to its match.
        final List<Point> outputPoints = new ArrayList<Point>();
        outputPoints.add(new Point(0, 0));
        outputPoints.add(new Point(outputMatSize.width, 0));
        outputPoints.add(new Point(outputMatSize.width, outputMatSize.height));
        outputPoints.add(new Point(0, outputMatSize.height));

        Mat inputMat = Converters.vector_Point2f_to_Mat(points);
        Mat outputMat = Converters.vector_Point2d_to_Mat(outputPoints);

        // Both point sets are converted to CV_32FC2, the point type
        // Imgproc.getPerspectiveTransform accepts.
        inputMat.convertTo(inputMat, CvType.CV_32FC2);
        outputMat.convertTo(outputMat, CvType.CV_32FC2);

        dst = new Mat(outputMatSize, src.type());
        Imgproc.warpPerspective(src, dst, Imgproc.getPerspectiveTransform(inputMat, outputMat), outputMatSize);

        return dst;
    }

    private static Mat warpToScan(Mat camImage, ScanInfo definition) {
        Mat dst = camImage;
        Size size = definition.getSize();
        final boolean fallBack = definition.isFallBack();
        if (!fallBack) {
            // The polygon is in the coordinates of definition.getSize(), so each axis is scaled to
            // the image's pixels. Example: an 800x600 definition on a 1600x1200 image doubles
            // every coordinate. A fall-back scan skips the warp and returns the input untouched.
            double xScale = camImage.width() / size.width;
            double yScale = camImage.height() / size.height;
            List<PointD> points = definition.getPolygon().getPoints();
            final List<Point> scaledPoints = new ArrayList<>();
            for (PointD point : points) {
                scaledPoints.add(new Point(point.x * xScale, point.y * yScale));
            }
            try {
                Mat correctedMat = warpPerspective(camImage, scaledPoints);
                // Once the warp succeeds, the input Mat is released, so callers must not reuse
                // camImage afterward; if the warp throws or has no quad, dst stays as the input.
                if (correctedMat != null) {
                    camImage.release();
                    dst = correctedMat;
                }
            } catch (Exception e) {
            }
        }
        return dst;
    }

    private static Size computeOutputSize(double imageWidth, double imageHeight, List<Point> p) {
        List<Point> points = new ArrayList<Point>(p);
        // The input order top-left, top-right, bottom-right, bottom-left becomes top-left,
        // top-right, bottom-left, bottom-right on a copy, leaving the caller's list as it is.
        Collections.swap(points, 2, 3);

        int W;
        int H;
        // =======CENTER OF IMAGE
        double cx = imageWidth / 2d;
        double cy = imageHeight / 2d;
        // =======LENGTHS BETWEEN CORNERS
        double wtop = distance(points.get(0), points.get(1));
        double hleft = distance(points.get(0), points.get(2));
        double wbottom = distance(points.get(2), points.get(3));
        double hright = distance(points.get(1), points.get(3));
        // The longer of each pair of opposite sides is used, so the page is never sized below its
        // largest visible edge; aspectRatio is the measured width-to-height ratio.
        double wdiff = Math.max(wtop, wbottom);
        double hdiff = Math.max(hleft, hright);
        double aspectRatio = wdiff / hdiff;
        // =======HOMOGENEOUS CORNER COORDINATES
        double[] i1 = {points.get(0).x, points.get(0).y, 1};
        double[] i2 = {points.get(1).x, points.get(1).y, 1};
        double[] i3 = {points.get(2).x, points.get(2).y, 1};
        double[] i4 = {points.get(3).x, points.get(3).y, 1};

        // k2 and k3 weight the top-right and bottom-left corners, from cross and dot products of
        // the homogeneous corners, so that vx and vy below become the page's width and height
        // vectors in homogeneous form.
        double k2 = Number.dot(Number.cross(i1, i4), i3) / Number.dot(Number.cross(i2, i4), i3);
        double k3 = Number.dot(Number.cross(i1, i4), i2) / Number.dot(Number.cross(i3, i4), i2);

        double[] vx = Number.subtract(Number.scale(i2, k2), i1);
        double[] vy = Number.subtract(Number.scale(i3, k3), i1);

        double x = vx[0];
        double y = vx[1];
        double w = vx[2];
        double u = vy[0];
        double v = vy[1];
        double t = vy[2];

        // =======FOCAL DISTANCE
        double f = Math.sqrt(Math.abs((w * t * cy * cy + (y * v - (y * t + w * v) * cy)
                + (x * u - (x * t + w * u) * cx + w * t * cx * cx)) * -(1d / (w * t))));
        // =======PRECHECK DIM.RATIO

        double[][] A = {
                {f, 0, cx},
                {0, f, cy},
                {0, 0, 1}
        };

        double[][] A_ = Number.transpose(A);

        double[][] a_ = Number.inverse(new Array2DRowRealMatrix(A_)).getData();

        double[][] a = Number.inverse(new Array2DRowRealMatrix(A)).getData();

        // The camera-based ratio is used only when both k2 and k3 differ from 1 by at least 0.001;
        // otherwise e is the ratio of the planar lengths of vx and vy.
        boolean delta_x = Math.abs(k2 - 1) < 0.001;
        boolean delta_y = Math.abs(k3 - 1) < 0.001;
        boolean use_ratio = !delta_x && !delta_y;

        double e = Math.sqrt(use_ratio
                ? Number.dot(Number.multiply(Number.multiply(vx, a_), a), vx)
                / Number.dot(Number.multiply(Number.multiply(vy, a_), a), vy)
                : (x * x + y * y) / (u * u + v * v));
        // e is the estimated true width-to-height ratio. Example: wdiff 400, hdiff 300 give 1.333.
        // An e of 1.2 keeps W = 400 and sets H = 333, while an e of 1.5 keeps H = 300 and sets W =
        // 450. Both sides are truncated to int.
        if (e < aspectRatio) {
            W = (int) wdiff;
            H = (int) (W / e);
        } else {
            H = (int) hdiff;
            W = (int) (e * H);
        }
        return new Size(W, H);
    }

    /**
     * Reads exactly four points in order. At each vertex it takes the z cross product of the edges
     * to its neighbours, and the quad counts as convex only if every sign matches the first. A
     * zero product counts as not positive. Example: the square (0,0), (1,0), (1,1), (0,1) gives +1
     * at every vertex.
     */
    public static boolean isConvexQuad(PointD[] pts) {
        boolean positive = false;
        for (int i = 0; i < 4; i++) {
            double dx1 = pts[(i + 2) % 4].x - pts[(i + 1) % 4].x;
            double dy1 = pts[(i + 2) % 4].y - pts[(i + 1) % 4].y;
            double dx2 = pts[i].x - pts[(i + 1) % 4].x;
            double dy2 = pts[i].y - pts[(i + 1) % 4].y;
            double zcrossproduct = dx1 * dy2 - dy1 * dx2;
            if (i == 0) {
                positive = zcrossproduct > 0;
            } else if (positive != (zcrossproduct > 0)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same test for OpenCV Point arrays.
     */
    public static boolean isConvexQuad(Point[] pts) {
        boolean positive = false;
        for (int i = 0; i < 4; i++) {
            double dx1 = pts[(i + 2) % 4].x - pts[(i + 1) % 4].x;
            double dy1 = pts[(i + 2) % 4].y - pts[(i + 1) % 4].y;
            double dx2 = pts[i].x - pts[(i + 1) % 4].x;
            double dy2 = pts[i].y - pts[(i + 1) % 4].y;
            double zcrossproduct = dx1 * dy2 - dy1 * dx2;
            if (i == 0) {
                positive = zcrossproduct > 0;
            } else if (positive != (zcrossproduct > 0)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the entry with the largest contour area, skipping nulls; it scans from the end, so
     * on equal areas the later entry wins. A list holding only nulls returns null.
     */
    public static PointInfo selectBest(List<PointInfo> points) {
        if (points == null || points.isEmpty()) {
            return null;
        }
        PointInfo selectedPoint = null;
        double selectedArea = 0;
        for (int i = points.size() - 1; i >= 0; i--) {
            PointInfo pointInfo = points.get(i);
            double area;
            if (pointInfo != null) {
                area = Imgproc.contourArea(toMat(pointInfo.getPoints()));
                if (selectedPoint == null || area > selectedArea) {
                    selectedArea = area;
                    selectedPoint = pointInfo;
                }
            }
        }
        return selectedPoint;
    }
}
