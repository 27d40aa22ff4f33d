/*
 * Finds the four corners of a document in a camera frame with an edge-detection network. scan
 * times runModel, which borrows a session from the shared TFSessionCreator, feeds it a 256x256
 * copy of the frame, thresholds the returned edge map and passes it to detectCorners.
 * detectCorners turns Hough segments into corners where they cross, merges near corners and keeps
 * the largest four-corner shape that passes its checks. runModel then scales those corners back to
 * frame pixels. scan also times the early frames and clears enabled after three slow ones in a
 * row.
 */
package com.cybezo.tf;

import android.content.Context;

import com.cybezo.cv.DocumentScan;
import com.cybezo.cv.Scanner;
import com.cybezo.cv.model.Pair;
import com.cybezo.cv.tools.Debug;
import com.cybezo.opencv.OpenCvUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfPoint3f;
import org.opencv.core.Point;
import org.opencv.core.Point3;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Converters;
import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

/**
 * 真正做边缘识别的模块
 */
public class TFScanner extends Scanner {

    private static final String TAG = TFScanner.class.getSimpleName();
    /**
     * Set at the start of each runModel call; saveDebugImage uses it as the folder name, so all
     * images of one run land together.
     */
    private long lastRunTime;
    /**
     * Reset to 0 on each run and incremented before each save, so the debug files of a run are
     * numbered 1, 2 and 3.
     */
    private int stepCounter = 1;
    private Debug debug = new Debug(TAG);
    /**
     * While false, saveDebugImage writes nothing.
     */
    private boolean saveDebugImages = false;

    /**
     * Comparators hold no state, so these shared instances serve every call and thread.
     */
    private static Comparator<Point> pointXComparator = new PointXComparator();
    private static Comparator<Corner> cornerXComparator = new CornerXComparator();
    private static Comparator<Corner> cornerYComparator = new CornerYComparator();
    /**
     * Picks the graph file when the sessions are loaded and the input scaling on every frame, so
     * the value must match the graph that was loaded.
     */
    private boolean useVggModel = false;

    /**
     * Per-channel values subtracted from the 0-255 R, G and B inputs, only when useVggModel is
     * set.
     */
    private float meanR = 123.68f;
    private float meanG = 116.78f;
    private float meanB = 103.94f;
    /**
     * Selects the shape test in detectCorners: the convex, area and cosine check when true,
     * isRectangle otherwise.
     */
    private boolean useStrictCheck = false;

    /**
     * Holds two sessions, so up to two frames can run the model at once; a third caller spins in
     * runModel until one is released.
     */
    private final TFSessionCreator sessionCreator;
    private Context context;
    /**
     * Cleared by scan after slow frames and never set back in this class.
     */
    private boolean enabled = true;

    /**
     * Counts consecutive timed frames over 600 ms; a faster frame resets it to 0.
     */
    private int slowFrameCount = 0;
    /**
     * Starts at -2 so the first two scanned frames are not timed; counting stops once it reaches
     * 5, so at most frames 0 to 4 decide enabled.
     */
    private int frameCount = -2;

    public TFScanner(Context context) {
        this.context = context;
        sessionCreator = new TFSessionCreator(context, useVggModel, 2);
    }

    /**
     * Returns the direction from start to end in whole degrees, 0 to 359; atan2 gives -180 to 180
     * and the cast truncates toward zero. Example: start (0,0), end (0,10) gives 90.
     */
    static int angleOfSegment(Segment segment) {
        double startX = segment.start.x;
        double startY = segment.start.y;
        double endX = segment.end.x;
        double endY = segment.end.y;
        int angle = (int) (Math.atan2(endY - startY, endX - startX) * 180 / Math.PI);
        // Adding 360 before the modulo moves negative angles into range: -90 becomes 270, while
        // 180 stays 180.
        angle = (angle + 360) % 360;
        assert angle >= 0;
        assert angle <= 360;

        return angle;
    }

    /**
     * 返回点和点之间的距离
     */
    static double distance(Point p0, Point p1) {
        double dx = p0.x - p1.x;
        double dy = p0.y - p1.y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * 判断点是否落在线段（外扩一定容差）的范围内
     */
    static boolean isNearSegment(Point point, Segment segment) {
        // Tests the point against the segment's bounding box grown by 8 pixels on each side, not
        // against the line itself; for a segment from (0,50) to (100,50) the box is x -8 to 108
        // and y 42 to 58, so (105,55) counts as near.
        double leftBorder = Math.min(segment.start.x, segment.end.x) - 8.0;
        double rightBorder = Math.max(segment.start.x, segment.end.x) + 8.0;
        double topBorder = Math.min(segment.start.y, segment.end.y) - 8.0;
        double bottomBorder = Math.max(segment.start.y, segment.end.y) + 8.0;
        return point.x >= leftBorder && point.x <= rightBorder && point.y >= topBorder && point.y <= bottomBorder;
    }

    /**
     * 从第一个点指向第二个点的方向角（度）
     */
    static int angleBetween(Point tip, Point tail) {
        // Folds into 0-359 the same way as angleOfSegment; for tip (10,0) and tail (0,0) the
        // result is 180.
        double x = tail.x - tip.x;
        double y = tail.y - tip.y;

        int angle = (int) (Math.atan2(y, x) * 180 / Math.PI);
        angle = (angle + 360) % 360;
        assert angle >= 0;
        assert angle <= 360;

        return angle;
    }

    /**
     * Returns the cosine of the angle at pt0 between the rays to pt1 and pt2, as the dot product
     * over the product of the lengths; the 1e-10 keeps the division defined, so a zero-length ray
     * gives 0. Example: pt0 (0,0), pt1 (1,0), pt2 (0,1) gives 0, a right angle.
     */
    static double cosineAngle(Point pt1, Point pt2, Point pt0) {
        double dx1 = pt1.x - pt0.x;
        double dy1 = pt1.y - pt0.y;
        double dx2 = pt2.x - pt0.x;
        double dy2 = pt2.y - pt0.y;
        return (dx1 * dx2 + dy1 * dy2) / Math.sqrt((dx1 * dx1 + dy1 * dy1) * (dx2 * dx2 + dy2 * dy2) + 1e-10);
    }

    /**
     * 求两条直线的交点
     */
    static boolean intersect(Segment s1, Segment s2, Point point) {
        //先求s1和s2的交点
        boolean hasIntersection = false;
        // Works in homogeneous coordinates: the cross product of two points (x,y,1) is the line
        // through them, and the cross product of two lines is their meeting point (x*w, y*w, w),
        // with coordinates truncated to int first. Example: s1 (0,0)-(10,0) gives line [0,10,0],
        // s2 (5,-5)-(5,5) gives [-10,0,50], and their product [500,0,100] yields the point (5,0).
        int[] lineA = crossProduct(new int[]{(int) s1.start.x, (int) s1.start.y, 1}, new int[]{(int) s1.end.x, (int) s1.end.y, 1});
        int[] lineB = crossProduct(new int[]{(int) s2.start.x, (int) s2.start.y, 1}, new int[]{(int) s2.end.x, (int) s2.end.y, 1});
        int[] linePoint = crossProduct(lineA, lineB);
        // A zero third component means the lines are parallel, so the point is left untouched.
        if (linePoint[2] != 0) {
            // Integer division truncates to whole pixels. The point is written even when the
            // near-segment test below fails, so callers must rely on the return value.
            point.x = linePoint[0] / linePoint[2];
            point.y = linePoint[1] / linePoint[2];
            //判断交点是否在s1及s2附近
            if (isNearSegment(point, s1) && isNearSegment(point, s2)) {
                hasIntersection = true;
            }
        }
        return hasIntersection;
    }

    /**
     * Plain 3-component cross product in int arithmetic.
     */
    static int[] crossProduct(int[] a, int[] b) {
        return new int[]{a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    /**
     * Extends the segment into a line across a W by H frame: vertical segments span y 0 to H,
     * horizontal ones x 0 to W, and others run from the y-intercept (0,b) to where y = kx + b
     * reaches y = H. Example: (0,5)-(10,15) gives k 1 and b 5, so the line runs from (0,5) to
     * (H-5,H).
     */
    static RefLine buildRefLine(Segment segment, int W, int H) {
        RefLine result = new RefLine();
        if (segment.start.x == segment.end.x) {
            result.start = new Point();
            result.start.x = segment.start.x;
            result.start.y = 0;
            result.end = new Point();
            result.end.x = segment.end.x;
            result.end.y = H;
        } else if (segment.start.y == segment.end.y) {
            result.start = new Point();
            result.start.x = 0;
            result.start.y = segment.start.y;
            result.end = new Point();
            result.end.x = W;
            result.end.y = segment.end.y;
        } else {
            double k = (segment.start.y - segment.end.y) / (segment.start.x - segment.end.x);
            double b = (segment.start.x * segment.end.y - segment.end.x * segment.start.y) / (segment.start.x - segment.end.x);
            result.start = new Point();
            result.start.x = 0;
            result.start.y = b;
            result.end = new Point();
            result.end.x = (H - b) / k;
            result.end.y = H;
        }
        return result;
    }

    /**
     * Needs exactly four corners and sorts the given list in place by x. The two leftmost form one
     * pair and the two rightmost the other, each ordered by y, so with y growing downward the
     * result is top-left, top-right, bottom-right, bottom-left. Example: (0,0), (10,1), (1,9),
     * (11,10) come out as (0,0), (10,1), (11,10), (1,9).
     */
    static List<Corner> sortCorners(List<Corner> corners) {
        assert corners.size() == 4;
        Collections.sort(corners, cornerXComparator);

        List<Corner> a = new ArrayList<>();
        List<Corner> b = new ArrayList<>();
        a.add(corners.get(0));
        a.add(corners.get(1));
        b.add(corners.get(2));
        b.add(corners.get(3));

        Collections.sort(a, cornerYComparator);
        Collections.sort(b, cornerYComparator);

        List<Corner> result = new ArrayList<>();
        result.add(a.get(0));
        result.add(b.get(0));
        result.add(b.get(1));
        result.add(a.get(1));
        return result;
    }

    /**
     * 保存调试用的中间图片
     */
    private void saveDebugImage(String fileName, Mat img) {
        // Images go to a folder under DocumentScan.cacheDir named by lastRunTime, which is created
        // on the first save of a run.
        if (saveDebugImages) {
            String path = DocumentScan.cacheDir + File.separator + lastRunTime + File.separator;
            File folder = new File(path);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            String filePath = path + fileName;
            Imgcodecs.imwrite(filePath, img);
        }
    }

    /**
     * 判断实际的边缘是否为矩形
     */
    static boolean isRectangle(List<Corner> corners, int W) {
        // Expects the corners in sortCorners order. Each edge must line up, within 5 degrees
        // modulo 90, with a Hough segment of both corners it joins; after that, opposite sides
        // must have similar lengths and similar directions.
        assert corners.size() == 4;
        Point p0 = corners.get(0).point;
        Point p1 = corners.get(1).point;
        Point p2 = corners.get(2).point;
        Point p3 = corners.get(3).point;
        Segment edge0 = new Segment(p0, p1);
        Segment edge1 = new Segment(p1, p2);
        Segment edge2 = new Segment(p2, p3);
        Segment edge3 = new Segment(p3, p0);

        Segment[] edge = new Segment[]{edge0, edge1, edge2, edge3};

        if (!hasParallelSegment(corners.get(0).segments, edge[0], W)) return false;
        if (!hasParallelSegment(corners.get(1).segments, edge[0], W)) return false;
        if (!hasParallelSegment(corners.get(1).segments, edge[1], W)) return false;
        if (!hasParallelSegment(corners.get(2).segments, edge[1], W)) return false;
        if (!hasParallelSegment(corners.get(2).segments, edge[2], W)) return false;
        if (!hasParallelSegment(corners.get(3).segments, edge[2], W)) return false;
        if (!hasParallelSegment(corners.get(3).segments, edge[3], W)) return false;
        if (!hasParallelSegment(corners.get(0).segments, edge[3], W)) return false;

        // filter by length of opposite sides
        double l0 = distance(p0, p1);
        double l1 = distance(p1, p2);
        double l2 = distance(p2, p3);
        double l3 = distance(p3, p0);

        // Opposite sides must be at least half as long as each other: a top of 100 and a bottom of
        // 40 give 0.4 and fail.
        double ratio0 = Math.min(l0, l2) / Math.max(l0, l2);
        double ratio1 = Math.min(l1, l3) / Math.max(l1, l3);

        if (ratio0 < 0.5 || ratio1 < 0.5) {
            return false;
        }

        // filter by angle limit
        int a0 = angleBetween(p1, p0);
        int a1 = angleBetween(p2, p3);
        int a2 = angleBetween(p2, p1);
        int a3 = angleBetween(p3, p0);

        int d0 = Math.abs(a0 - a1);
        int d1 = Math.abs(a2 - a3);
        d0 = d0 % 90;
        d1 = d1 % 90;
        // One pair must be within 8 degrees and the other within 45: top 180 and bottom 175 give
        // d0 5, sides 270 and 300 give d1 30, so the shape passes.
        if (d0 <= 8 && d1 <= 8) {
            return true;
        } else if (d0 <= 8 && d1 <= 45) {
            return true;
        } else if (d0 <= 45 && d1 <= 8) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The tolerance argument is unused; a segment matches when the angle difference modulo 90 is
     * within 5 of 0 on either side, so both parallel and perpendicular segments count.
     */
    static boolean hasParallelSegment(List<Segment> segments, Segment segmentTest, int tolerance) {
        boolean ret = false;
        for (int i = 0; i < segments.size(); i++) {
            int difference = Math.abs(angleOfSegment(segments.get(i)) - angleOfSegment(segmentTest)) % 90;
            if (difference < 5 || difference > 85) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * 运行边缘的模块，具体可以找到model，放在assets目录下。图片作为inputImg的输入，
     * outputs层的模块会返回边缘的概率
     * 按照边缘的概率来创建Mat，大于128的像素点变为白色，否则为黑色
     */
    private Pair<List<Point>, Mat> runModel(Mat img) {
        TensorFlowInferenceInterface inferenceInterface = null;
        // Busy-waits until a session is free; with no session at all (the model failed to load, or
        // the scanner is closed) it stops waiting, and the check below throws.
        do {
            inferenceInterface = sessionCreator.acquireSession();
        } while (inferenceInterface == null && sessionCreator.hasSession());

        if (inferenceInterface == null) {
            throw new IllegalStateException("can not load model");
        }

        lastRunTime = System.currentTimeMillis();
        stepCounter = 0;
        Mat image = new Mat();
        // Drops the alpha channel, so the input is expected as RGBA and the network sees R, G and
        // B in that order.
        Imgproc.cvtColor(img, image, Imgproc.COLOR_RGBA2RGB);
        int W = img.cols();
        int H = img.rows();
        // Factors that map the 256x256 model grid back to the frame: a 1280x720 frame gives 5.0
        // and 2.8125.
        float ratioW = W * 1.0f / 256;
        float ratioH = H * 1.0f / 256;
        Mat smallImg = new Mat();
        Size smallSize = new Size(256, 256);

        // Resized to 256x256 whatever the aspect ratio, which is why the corners are scaled back
        // per axis below.
        Imgproc.resize(image, smallImg, smallSize);
        saveDebugImage((++stepCounter) + "resizeImg.png", smallImg);

        MatOfPoint3f imgFloat = new MatOfPoint3f();
        // The VGG graph takes 0-255 values with the means removed below; the other graph takes
        // values scaled to 0-1.
        if (useVggModel) {
            smallImg.convertTo(imgFloat, CvType.CV_32FC3);
        } else {
            smallImg.convertTo(imgFloat, CvType.CV_32FC3, 1 / 255f);
        }
        // Pixels are laid out row by row with three interleaved channels, pixel i at 3i to 3i+2,
        // matching the feed shape 1x256x256x3.
        float[] floatArray = new float[3 * 256 * 256];
        Point3[] points = imgFloat.toArray();
        for (int i = 0; i < points.length; i++) {
            Point3 point = points[i];
            if (useVggModel) {
                floatArray[i * 3 + 0] = (float) (point.x) - meanR;
                floatArray[i * 3 + 1] = (float) (point.y) - meanG;
                floatArray[i * 3 + 2] = (float) (point.z) - meanB;
            } else {
                floatArray[i * 3 + 0] = (float) (point.x);
                floatArray[i * 3 + 1] = (float) (point.y);
                floatArray[i * 3 + 2] = (float) (point.z);
            }
        }

        // One output value for each pixel of the 256x256 map.
        float[] result = new float[256 * 256];

        try {
            inferenceInterface.feed("hed_input", floatArray, 1L, 256, 256, 3);
            // Only the non-VGG graph takes the is_training flag, and it is fed false here.
            if (!useVggModel) {
                boolean[] isTraining = new boolean[]{false};
                inferenceInterface.feed("is_training", isTraining);
            }
            inferenceInterface.run(new String[]{"hed/dsn_fuse/conv2d/BiasAdd"});
            inferenceInterface.fetch("hed/dsn_fuse/conv2d/BiasAdd", result);
        } finally {
            // Released even when the model fails, so the session serves the next frame.
            sessionCreator.releaseSession(inferenceInterface);
        }

        MatOfFloat resultFloat = new MatOfFloat(result);
        // Reshaped into 256 rows of one channel, following the row order of the output array.
        Mat newImg = resultFloat.reshape(1, 256);
        Mat grayImg = new Mat();
        // Scales by 255 and saturates into bytes, so negative outputs become 0 and outputs above 1
        // become 255; the threshold then keeps as white only pixels above 128, roughly outputs
        // above one half.
        newImg.convertTo(grayImg, CvType.CV_8UC1, 255);
        saveDebugImage((++stepCounter) + "gray_mat.png", grayImg);

        Mat processImg = new Mat();
        Imgproc.threshold(grayImg, processImg, 128.0, 255.0, Imgproc.THRESH_BINARY);
        // Corners are found on the 256x256 binary map and then scaled to frame pixels;
        // detectCorners returns null when no shape passes, and that null is passed on.
        List<Point> corners = detectCorners(processImg);
        if (corners != null) {
            for (Point point : corners) {
                point.x = ratioW * point.x;
                point.y = ratioH * point.y;
            }
        }

        saveDebugImage((++stepCounter) + "after_threshold.png", processImg);
        Mat thresh = processImg;
        // In debug mode the returned map is resized to follow the frame's aspect ratio and shrunk
        // by 1.5, so a 1280x720 frame gives about 303x171; otherwise the 256x256 binary map is
        // returned.
        if (Debug.isDebug()) {
            Mat thresholdImg = new Mat();
            Size thresholdImgSize = new Size(processImg.width(), processImg.height());
            if (ratioW > ratioH) {
                thresholdImgSize.width = thresholdImgSize.width * (ratioW / ratioH) / 1.5;
                thresholdImgSize.height /= 1.5;
            } else {
                thresholdImgSize.height = thresholdImgSize.height * (ratioH / ratioW) / 1.5;
                thresholdImgSize.width /= 1.5;
            }
            Imgproc.resize(processImg, thresholdImg, thresholdImgSize);
            thresh = thresholdImg;
        }
        return new Pair<>(corners, thresh);
    }

    /**
     * 根据模型返回的mat来识别边缘的拐角
     */
    private List<Point> detectCorners(Mat threshold) {
        // Runs in 256x256 map coordinates. HoughLinesP here uses 1-pixel and 1-degree steps, needs
        // 20 votes and 20-pixel segments, and bridges gaps of up to 3 pixels.
        Mat lineImg = new Mat();
        int W = threshold.cols();
        int H = threshold.rows();
        Imgproc.HoughLinesP(threshold, lineImg, 1, Math.PI / 180, 20, 20.0, 3.0);

        List<Segment> houghSegments = new ArrayList<>();
        for (int i = 0; i < lineImg.rows(); i++) {
            // Each result row holds x1, y1, x2 and y2 of one segment.
            double[] loc = lineImg.get(i, 0);
            double x1 = loc[0], y1 = loc[1], x2 = loc[2], y2 = loc[3];
            Point start = new Point(x1, y1);
            Point end = new Point(x2, y2);
            houghSegments.add(new Segment(start, end));
        }

        // filter by line length
        List<Pair<RefLine, Segment>> temp = new ArrayList<>();
        for (int i = 0; i < houghSegments.size(); i++) {
            Segment segment = houghSegments.get(i);
            RefLine refLine = buildRefLine(segment, W, H);
            // Only segments longer than 20 pixels go on to corner finding.
            if (distance(segment.start, segment.end) > 20.0) {
                temp.add(new Pair<>(refLine, segment));
            }
        }
        List<RefLine> refLines = new ArrayList<>();
        List<Segment> segments = new ArrayList<>();
        for (Pair<RefLine, Segment> pair : temp) {
            RefLine refLine = pair.first;
            Segment segment = pair.second;
            refLines.add(refLine);
            segments.add(segment);
        }

        // get corners
        List<Point> intersections = new ArrayList<>();
        List<Corner> corners = new ArrayList<>();
        // Each unordered pair of segments is tested once; a crossing becomes a corner only if it
        // lies strictly inside the map and the segments meet at 45 to 135 degrees.
        for (int i = 0; i < segments.size(); i++) {
            for (int j = i + 1; j < segments.size(); j++) {
                Segment s1 = segments.get(i);
                Segment s2 = segments.get(j);
                Point point = new Point();
                boolean isIntersect = intersect(s1, s2, point);
                if (isIntersect) {
                    intersections.add(point);

                    // filter by coordinate
                    if ((point.x <= 0) || (point.y <= 0) || (point.x >= W) || (point.y >= H)) continue;

                    // filter by angle
                    int angle = Math.abs(angleOfSegment(s1) - angleOfSegment(s2)) % 180;
                    if (angle < 45 || angle > 135) continue;

                    Corner corner = new Corner();
                    corner.point = point;
                    corner.segments = new ArrayList<>();
                    corner.segments.add(s1);
                    corner.segments.add(s2);
                    corners.add(corner);
                }
            }
        }

        // filter by distance
        List<Corner> newCorners = new ArrayList<>();
        // Each corner merges into the first kept corner closer than 6 pixels, whose point moves to
        // the midpoint and which takes both segment lists; otherwise the corner is kept as new.
        // Example: (10,10) then (14,10) leave one corner at (12,10). A later merge averages with
        // the already moved point, not with every point merged so far.
        for (int i = 0; i < corners.size(); i++) {
            Corner corner = corners.get(i);
            if (newCorners.size() == 0) {
                newCorners.add(corner);
            } else {
                boolean merged = false;
                for (int j = 0; j < newCorners.size(); j++) {
                    Corner newCorner = newCorners.get(j);
                    if (OpenCvUtils.distance(corner.point, newCorner.point) < 6.0) {
                        Corner c = new Corner();
                        c.point = new Point((corner.point.x + newCorner.point.x) / 2, (corner.point.y + newCorner.point.y) / 2);
                        c.segments = new ArrayList<>();
                        c.segments.addAll(corner.segments);
                        c.segments.addAll(newCorner.segments);
                        newCorner.point = c.point;
                        newCorner.segments = c.segments;
                        merged = true;
                        break;
                    }
                }
                if (!merged) newCorners.add(corner);
            }
        }
        corners = newCorners;

        // make rectangle
        if (corners.size() >= 4) {
            List<Corner> rect = new ArrayList<>();
            List<Point> points = new ArrayList<>();
            double maxArea = 0;
            for (int i = 0; i <= corners.size() - 4; i++) {
                for (int j = i + 1; j <= corners.size() - 3; j++) {
                    for (int k = j + 1; k <= corners.size() - 2; k++) {
                        for (int l = k + 1; l <= corners.size() - 1; l++) {
                            rect.clear();
                            rect.add(corners.get(i));
                            rect.add(corners.get(j));
                            rect.add(corners.get(k));
                            rect.add(corners.get(l));
                            // sortCorners returns a new list, so rect is rebound here and the next
                            // pass clears that new list.
                            rect = sortCorners(rect);

                            if (useStrictCheck) {
                                // check if this polygon is convex and its area is larger than min
                                List<Point> rectPoints = new ArrayList<>();
                                for (Corner corner : rect) {
                                    rectPoints.add(corner.point);
                                }
                                Mat pointMat = Converters.vector_Point_to_Mat(rectPoints);

                                if (OpenCvUtils.isConvexQuad(rectPoints.toArray(new Point[0]))) {
                                    final double area = Imgproc.contourArea(pointMat);
                                    if (area < Math.pow(W / 4, 2)) continue;

                                    // find the max cosine angle
                                    double maxCosine = 0;
                                    // Checks the angles at vertices 1, 2 and 3, each between its
                                    // two neighbours; an absolute cosine above 0.5 means an angle
                                    // outside 60 to 120 degrees and drops the shape.
                                    for (int m = 2; m < 5; m++) {
                                        double cosine = Math.abs(cosineAngle(rectPoints.get(m % 4), rectPoints.get(m - 2), rectPoints.get(m - 1)));
                                        maxCosine = Math.max(maxCosine, cosine);
                                    }
                                    if (maxCosine > 0.5) continue;
                                    if (area > maxArea) {
                                        maxArea = area;
                                        points = rectPoints;
                                    }
                                }
                            } else {
                                if (isRectangle(rect, W)) {
                                    List<Point> rectPoints = new ArrayList<>();
                                    for (Corner corner : rect) {
                                        rectPoints.add(corner.point);
                                    }
                                    Mat pointMat = Converters.vector_Point_to_Mat(rectPoints);

                                    final double area = Imgproc.contourArea(pointMat);
                                    if (area < Math.pow(W / 4, 2)) continue;
                                    if (area > maxArea) {
                                        maxArea = area;
                                        points = rectPoints;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // points holds four entries only once some shape has passed; otherwise the result is
            // null, as it is with fewer than four corners.
            if (points.size() == 4)
                return points;
        }

        return null;
    }

    /**
     * Times runModel and tracks slowness for early frames. Example: frames 0 to 4 taking 700, 700,
     * 500, 700 and 700 ms end with slowFrameCount at 2, so enabled stays true, whereas 700 ms on
     * frames 0, 1 and 2 clears enabled at frame 2 and stops the counting.
     */
    @Override
    public Pair<List<Point>, Mat> scan(Mat img) {
        long startMils = System.currentTimeMillis();
        Pair<List<Point>, Mat> pair = runModel(img);
        // Two sessions let two scans finish at the same time, so the counters are updated under
        // the instance lock.
        synchronized (this) {
            long endMils = System.currentTimeMillis();
            long timeUsed = endMils - startMils;
            if (frameCount < 5 && enabled) {
                if (frameCount >= 0) {
                    if (timeUsed > 600) {
                        slowFrameCount++;
                    } else {
                        slowFrameCount = 0;
                    }
                    if (slowFrameCount >= 3) {
                        enabled = false;
                    }
                }
                frameCount++;
            }
        }
        return pair;
    }

    /**
     * After this the sessions are gone, so a later scan makes runModel throw
     * IllegalStateException.
     */
    public void close() {
        sessionCreator.closeSessions();
    }

    public boolean isEnabled() {
        return enabled;
    }
}
