/*
 * Finds the outline of a four-cornered document in an image and returns its corners in
 * source-pixel coordinates, together with an edge image. scan shrinks the input to 256x256 and
 * raises its contrast, then hands it to findContourPoints. That method runs optional blur, Sobel
 * and grayscale stages, then Canny edge detection and dilation, and passes each edge image to
 * findSquares. findSquares traces contours and filters each through extractQuad, which simplifies
 * the outline and keeps only large, convex, near-right-angled quads away from the border. The
 * chosen quad is put in clockwise order by orderCorners and scaled back up by scan.
 */
package com.cybezo.opencv;

import com.cybezo.cv.Scanner;
import com.cybezo.cv.model.Pair;
import com.cybezo.cv.model.SizeD;
import com.cybezo.cv.tools.Debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Converters;

public class OpenCVScanner extends Scanner {

    private static final String TAG = OpenCVScanner.class.getSimpleName();


    /**
     * Both comparators are used only by orderCorners; equal coordinates compare as 0, so the sort
     * keeps their input order.
     */
    private static Comparator<Point> compareByX = new Comparator<Point>() {
        @Override
        public int compare(Point o1, Point o2) {
            return o1.x < o2.x ? -1 : o1.x == o2.x ? 0 : 1;
        }
    };
    private static Comparator<Point> compareByY = new Comparator<Point>() {
        @Override
        public int compare(Point o1, Point o2) {
            return o1.y == o2.y ? 0 : (o1.y < o2.y ? -1 : 1);
        }
    };
    /**
     * Counter that prefixes debug image names; it is shared by every scan call on this instance
     * and is never reset.
     */
    int imageIndex = 1;
    private Debug debugLog = new Debug(TAG);
    private long startTime = System.currentTimeMillis();


    /**
     * The returned points are in srcMat pixels, but the returned Mat is the 256x256 edge image, or
     * a rescaled copy of it in debug mode; the point list may be null or empty when no quad is
     * found.
     */
    @Override
    public Pair<List<Point>, Mat> scan(Mat srcMat) {

        saveDebugImage(imageIndex++ + "_src.png", srcMat);

        int srcWidth = srcMat.cols();
        int srcHeight = srcMat.rows();

        // The resize to 256x256 ignores aspect ratio, so each axis gets its own scale back to the
        // source. For example, 1024x768 gives ratios 4 and 3, and a corner at (100, 50) maps back
        // to (400, 150).
        float srcRatioX = srcWidth * 1.0f / 256;
        float srcRatioY = srcHeight * 1.0f / 256;

        Mat resizeMat = new Mat();
        Imgproc.resize(srcMat, resizeMat, new Size(256, 256));
        saveDebugImage((++imageIndex) + "resizeImg.png", resizeMat);


        Mat newResizeMat = new Mat();

        // Contrast stretch, out = 1.5 * in - 50, saturated to the 8-bit range: 100 stays 100, 200
        // becomes 255 and 20 becomes 0.
        resizeMat.convertTo(newResizeMat, -1, 1.5, -50.0);
        saveDebugImage(imageIndex++ + "_convertTo.png", newResizeMat);


        // Gaussian 5x5 blur, no median blur, no Sobel, BGR to gray, one Canny pass, dilation, L2
        // gradient, and Canny thresholds of 8 and 8*5 = 40.
        Pair<List<Point>, Mat> resultPair =
                findContourPoints(newResizeMat, true, false, 5, false, true, 1, true, true, 8, 5);

        // Scaling is done in place on the Point objects in the returned list.
        if (resultPair.first != null) {
            for (Point point : resultPair.first) {
                point.x *= srcRatioX;
                point.y *= srcRatioY;
            }
        }


        if (Debug.isDebug()) {
            Mat destPicture = resultPair.second;
            Mat dstDestPicture = new Mat();
            Size size = new Size(destPicture.width(), destPicture.height());

            // Restores the source aspect ratio, shrunk by 1.5. With ratios 4 and 3 the 256x256
            // edge image becomes about 227.6x170.7.
            if (srcRatioX > srcRatioY) {
                size.width = size.width * (srcRatioX / srcRatioY) / 1.5;
                size.height = size.height / 1.5;
            } else {
                size.height = size.height * (srcRatioY / srcRatioX) / 1.5;
                size.width = size.width / 1.5;
            }
            //按原图的宽高比缩放
            Imgproc.resize(destPicture, dstDestPicture, size);


            resultPair.second = dstDestPicture;
        }

        return resultPair;
    }

    private void saveDebugImage(String timeName, Mat image) {
    }


    /**
     * Each enabled stage writes a new Mat; a disabled stage just passes the previous Mat on. The
     * returned Mat is the edge image from the last Canny pass, since cannyMat is reused on every
     * pass.
     */
    private Pair<List<Point>, Mat> findContourPoints(Mat srcMat, boolean isGaussianBlur,
                                                     boolean isMedianBlur, int filterSize,
                                                     boolean isSobel, final boolean isHasGrayImg,
                                                     final int cannyPasses, final boolean isDilate,
                                                     boolean l2Gradient, int threshold, int deltaThreshold) {
        Mat gaussianBlurMat = srcMat;
        if (isGaussianBlur) {
            gaussianBlurMat = new Mat();
            Imgproc.GaussianBlur(srcMat, gaussianBlurMat, new Size(filterSize, filterSize), 0.0);
            saveDebugImage(imageIndex++ + "_GaussianBlurMat.png", gaussianBlurMat);
        }

        Mat medianBlurMat = gaussianBlurMat;
        if (isMedianBlur) {
            medianBlurMat = new Mat();
            Imgproc.medianBlur(gaussianBlurMat, medianBlurMat, filterSize);
            saveDebugImage(imageIndex++ + "_medianBlurMat.png", medianBlurMat);
        }
        Mat sobelMat = medianBlurMat;
        if (isSobel) {
            sobelMat = new Mat();
            Imgproc.Sobel(medianBlurMat, sobelMat, -1, 1, 1);
            saveDebugImage(imageIndex++ + "_Sobel.png", sobelMat);
        }

        Mat grayMat = sobelMat;
        if (isHasGrayImg) {
            grayMat = new Mat();
            Imgproc.cvtColor(sobelMat, grayMat, Imgproc.COLOR_BGR2GRAY);
            saveDebugImage(imageIndex++ + "_grayMat.png", grayMat);
        }

        // A pass count of zero or less still runs one pass.
        int iterations = cannyPasses > 0 ? cannyPasses : 1;
        Mat cannyMat = new Mat();
        final List<List<Point>> allCountous = new ArrayList<List<Point>>();
        for (int l = 0; l < iterations; l++) {
            // The upper threshold grows with each pass: with threshold 8 and delta 5, pass 0 uses
            // 8-40 and pass 1 uses 8-80.
            int threshold2 = (l + 1) * threshold * deltaThreshold;

            Imgproc.Canny(grayMat, cannyMat, threshold, threshold2, 3, l2Gradient);

            if (isDilate) {
                // Dilation with a 2x2 rectangle, done in place, joins small gaps in the edges so
                // that contours close.
                Imgproc.dilate(cannyMat, cannyMat, Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(2, 2)), new Point(-1, -1), 1);
            }

            saveDebugImage(imageIndex++ + "_cannyMat.png", cannyMat);
            List<List<Point>> countous = findSquares(cannyMat);


            debugLog.log(String.format("在thresh的范围%d-%d找到了点的数量---%d", threshold, threshold2, countous.size()));
            // Candidates from every threshold pass are pooled, so largestContour chooses among all of
            // them, not just the last pass.
            allCountous.addAll(countous);
        }
        //锁定点工作
        List<Point> largest = OpenCvUtils.largestContour(allCountous);

        // orderCorners is called only on a non-empty result; a null or empty result is returned
        // unchanged.
        List<Point> resultPoints;
        if (largest != null && !largest.isEmpty()) {
            resultPoints = orderCorners(largest);
        } else {
            resultPoints = largest;
        }
        return new Pair<List<Point>, Mat>(resultPoints, cannyMat);
    }

    /**
     * Returns the four corners of source if it reads as a usable quad, otherwise null. The checks
     * run from cheapest to most specific: vertex count and area, merging of close vertices,
     * convexity, border contact, then corner angles.
     */
    private List<Point> extractQuad(SizeD size, MatOfPoint2f source) {

        //0.02是识别精度，0.02表示2%的偏差。
        //accuracy, 比较几何形状时的精度。这个参数为原始曲线周长的一个百分数。
        MatOfPoint2f approx = new MatOfPoint2f();
        Imgproc.approxPolyDP(source, approx, Imgproc.arcLength(source, true) * 0.02, true);


        // The area floor scales with the image: for 256x256 the area must exceed (256/4)^2 = 4096.
        List<Point> simpleList = new ArrayList<Point>(approx.toList());

        //轮廓面积应大于短边四分之一的平方
        if (simpleList.size() < 4 || Math.abs(Imgproc.contourArea(approx)) <= Math.pow(Math.min(size.width, size.height) / 4, 2)) {
            return null;
        }


        //首先，四个顶点不能太近。多边形的任意三个相邻的顶点也不能太近，否则也不符合规格。
        // 计算四边形的内角余弦值的最大值，
        //最大余弦值小于0.3(内角约在73度到107度之间)的才是需要的框框。
        simpleList = mergeClosePoints(simpleList, 5);

        // Merging can leave more than four points only when the loop stops before reaching the
        // end, so any count other than four is rejected here.
        if (simpleList.size() != 4) {
            return null;
        }

        if (!OpenCvUtils.isConvexQuad(simpleList.toArray(new Point[0]))) {

            return null;
        }

        // Quads whose corners mostly touch the image edge are usually the frame itself rather than
        // a document.
        if (isNearBorder(size, simpleList)) {
            return null;
        }


        double maxCosine = 0;
        // For j = 2, 3 and 4, this measures the angle at vertex j-1 between its neighbours j-2 and
        // j%4, which covers vertices 1, 2 and 3.
        for (int j = 2; j < 5; j++) {
            double cosine = Math.abs(cosineAngle(simpleList.get(j % 4), simpleList.get(j - 2), simpleList.get(j - 1)));
            maxCosine = Math.max(maxCosine, cosine);
        }

        if (maxCosine >= 0.3) {
            //判断直角范围
            return null;
        }


        return simpleList;
    }

    /**
     * 确保以左上角为起点顺时针顺序
     * 0 1
     * <p/>
     * 3 2
     *
     * @param corners 四个点
     * @return 排序后的点
     */
    static List<Point> orderCorners(List<Point> corners) {
        // Sorts the caller's list in place by x. The two leftmost points are then split from the
        // two rightmost, and each pair is ordered by y, with y growing downward. For example,
        // (0,0), (10,1), (9,10), (1,9) comes out as (0,0), (10,1), (9,10), (1,9), which is
        // top-left, top-right, bottom-right, bottom-left.
        assert (corners.size() == 4);

        Collections.sort(corners, compareByX);
        List<Point> left = new ArrayList<Point>();
        List<Point> right = new ArrayList<Point>();
        left.add(corners.get(0));
        left.add(corners.get(1));
        right.add(corners.get(2));
        right.add(corners.get(3));
        Collections.sort(left, compareByY);
        Collections.sort(right, compareByY);


        List<Point> result = new ArrayList<Point>();
        result.add(left.get(0));
        result.add(right.get(0));
        result.add(right.get(1));
        result.add(left.get(1));
        return result;

    }


    /**
     * 合并临近点，直到只剩四个点
     */
    private static List<Point> mergeClosePoints(List<Point> corners, int multiThreold) {
        // Removes points from the caller's list in place; lists of four points or fewer are
        // returned untouched.
        if (corners.size() > 4) {

            // The perimeter is measured once per call, so removals in this pass do not change the
            // distance limit.
            double perimeter = Imgproc.arcLength(new MatOfPoint2f(Converters.vector_Point2f_to_Mat(corners)), true);

            //边的长度至少是周长的一个百分数。
            int j = 0;
            // Each point is compared only with its predecessor, and the last point is never
            // compared back to the first. With a perimeter of 400 and a factor of 5, points closer
            // than 20 px are dropped.
            while (j != corners.size() - 1 && corners.size() != 4) {
                Point p0 = corners.get(j);
                if (j != 0) {
                    Point p1 = corners.get(j - 1);
                    double distance = Math.sqrt(Math.pow(p0.x - p1.x, 2) + Math.pow(p0.y - p1.y, 2));
                    if (distance < 0.01 * perimeter * multiThreold && corners.size() > 4) {
                        //距离太近，则去掉该点
                        corners.remove(j);
                    } else {
                        j++;
                    }
                } else {
                    j++;
                }
            }

            // If more than four points remain, the call repeats with a 1% larger distance limit
            // until only four are left.
            if (corners.size() > 4) {
                corners = mergeClosePoints(corners, multiThreold + 1);
            }
        }

        return corners;
    }

    /**
     * 判断是否至少有3个点在边缘10个像素以内
     */
    static boolean isNearBorder(SizeD size, List<Point> corners) {
        // A corner counts once even if it is near both an x and a y edge. On a 256-wide image, x <
        // 10 or x > 246 counts.
        int edgeThreshold = 10;

        int nearBorderNum = 0;
        for (Point corner : corners) {
            if (corner.x < edgeThreshold || corner.x > size.width - edgeThreshold) {
                nearBorderNum++;
            } else if (corner.y < edgeThreshold || corner.y > size.height - edgeThreshold) {
                nearBorderNum++;
            }
        }

        return nearBorderNum >= 3;
    }


    /**
     * Returns the cosine of the angle at pt0 between the vectors to pt1 and pt2.
     */
    static double cosineAngle(Point pt1, Point pt2, Point pt0) {
        //两个向量分别是p0->p1,p0->p2
        //分别计算两个向量的大小
        //两个向量夹角的余弦
        double dx1 = pt1.x - pt0.x;
        double dy1 = pt1.y - pt0.y;
        double dx2 = pt2.x - pt0.x;
        double dy2 = pt2.y - pt0.y;
        // The 1e-10 keeps the division finite when a vector has zero length; the result is then 0.
        return (dx1 * dx2 + dy1 * dy2) / Math.sqrt((dx1 * dx1 + dy1 * dy1) * (dx2 * dx2 + dy2 * dy2) + 1e-10);
    }

    /**
     * 寻找矩形
     */
    private List<List<Point>> findSquares(Mat edges) {
        List<List<Point>> squares = new ArrayList<List<Point>>();
        List<MatOfPoint> contours = new ArrayList<MatOfPoint>();
        //找到框框。
        Imgproc.findContours(edges, contours, new Mat(), Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);
        debugLog.log("findContours的数量" + contours.size());
        // RETR_LIST above returns every contour, including nested ones, with no hierarchy. Each
        // contour is converted to 32-bit float points because MatOfPoint2f and approxPolyDP need
        // that type.
        for (MatOfPoint cont : contours) {
            //contours本质是集合形式的点集，其内容是边缘集合，每个边缘由点形式描绘，每个点在图中具体描述了边缘的位置。
            cont.convertTo(cont, CvType.CV_32FC2);

            // The size is that of the edge image, so the area and border checks in extractQuad run
            // in resized-image pixels.
            List<Point> simpleList = extractQuad(new SizeD(edges.width(), edges.height()), new MatOfPoint2f(cont));
            if (simpleList != null && !simpleList.isEmpty()) {
                squares.add(simpleList);
            }
        }

        return squares;
    }


}
