/*
 * Exercises OpenCV page detection and cut-out on synthetic frames. photo draws a light quad on a
 * noisy, dark 640 x 480 background. OpenCvTracker.track must return the quad's four corners as top
 * left, top right, bottom right, bottom left, or null when there is no page.
 * OpenCvUtils.correctPerspective must warp a ScanInfo's quad to a page of its own size, optionally
 * enhanced. The remaining tests check the geometry helpers directly. OpenCV is initialised once
 * per class before any Mat is made, and photo is shared with the scan and TF tests.
 */
package com.cybezo.opencv;

import com.cybezo.cv.model.PointD;
import com.cybezo.cv.model.PointInfo;
import com.cybezo.cv.model.ScanInfo;
import com.cybezo.cv.model.SizeD;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class EdgeDetectionTest {

    @BeforeClass
    public static void loadOpenCv() {
        // Mat and Imgproc calls need OpenCV initialised, so this runs before any test of the
        // class.
        OpenCVHelper.init();
    }

    /** A light page with the given corners on a dark, slightly uneven table; 640 x 480, BGR. */
    public static Mat photo(Point... corners) {
        // Mat takes rows then columns, so this is 640 wide by 480 tall, and Scalar is in BGR
        // order.
        Mat frame = new Mat(480, 640, CvType.CV_8UC3, new Scalar(40, 45, 50));
        Mat noise = new Mat(480, 640, CvType.CV_8UC3);
        // randn into an unsigned 8-bit Mat saturates, so negative draws become 0. The saturating
        // add therefore only brightens the background a little, unevenly.
        Core.randn(noise, 0, 6);
        Core.add(frame, noise, frame);
        // Without corners the frame is only background, which aFrameWithoutAPageGivesNothing
        // relies on.
        if (corners.length > 0) {
            Imgproc.fillPoly(frame, Collections.singletonList(new MatOfPoint(corners)), new Scalar(225, 230, 235));
        }
        return frame;
    }

    static void assertNear(Point expected, PointD actual, double tolerance) {
        assertEquals(expected.x, actual.x, tolerance);
        assertEquals(expected.y, actual.y, tolerance);
    }

    @Test
    public void theTrackerFindsThePagesCornersInOrder() {
        Point tl = new Point(150, 80), tr = new Point(500, 100), br = new Point(520, 400), bl = new Point(120, 380);
        // The corners reach photo starting from the bottom left, so the expected order must come
        // from the tracker, not from the input.
        PointInfo found = new OpenCvTracker(RuntimeEnvironment.getApplication()).track(photo(bl, tl, tr, br));
        assertNotNull(found);
        List<PointD> points = found.getPoints();
        assertEquals(4, points.size());
        assertNear(tl, points.get(0), 6);
        assertNear(tr, points.get(1), 6);
        assertNear(br, points.get(2), 6);
        assertNear(bl, points.get(3), 6);
    }

    @Test
    public void aFrameWithoutAPageGivesNothing() {
        assertNull(new OpenCvTracker(RuntimeEnvironment.getApplication()).track(photo()));
    }

    @Test
    public void thePageIsCutOutAtItsOwnSizeAndAspect() {
        List<PointD> corners = Arrays.asList(new PointD(100, 60), new PointD(460, 60), new PointD(460, 420), new PointD(100, 420));
        // A 360 x 360 square: 460 - 100 wide and 420 - 60 tall. The cut-out should keep that size
        // within 2 and contain only the page, whose first channel was filled with 225.
        ScanInfo scanInfo = new ScanInfo("photo.jpg", new Size(640, 480), new PointInfo(corners));
        Mat page = OpenCvUtils.correctPerspective(photo(new Point(100, 60), new Point(460, 60), new Point(460, 420), new Point(100, 420)), scanInfo);
        assertEquals(360, page.cols(), 2);
        assertEquals(360, page.rows(), 2);
        // all of it is the page
        assertEquals(225, Core.mean(page).val[0], 5);
    }

    @Test
    public void anOutlineWithAFifthCornerIsMergedBackToFour() {
        // the page's top right corner is cut off: the outline has five corners
        PointInfo found = new OpenCvTracker(RuntimeEnvironment.getApplication()).track(photo(new Point(150, 80),
                new Point(450, 80), new Point(500, 130), new Point(500, 400), new Point(150, 400)));
        // The five-corner outline comes back as four. Corners 0 and 3, which the cut did not
        // touch, must stay within 10 pixels.
        assertEquals(4, found.getPoints().size());
        assertNear(new Point(150, 80), found.getPoints().get(0), 10);
        assertNear(new Point(150, 400), found.getPoints().get(3), 10);
    }

    @Test
    public void anEnhancedPageGetsAWhiterPaperAndDarkerText() {
        Mat photo = new Mat(480, 640, CvType.CV_8UC3, new Scalar(150, 160, 170));
        Imgproc.rectangle(photo, new Point(300, 200), new Point(340, 206), new Scalar(70, 70, 70), -1);
        Imgproc.rectangle(photo, new Point(300, 260), new Point(340, 266), new Scalar(40, 40, 200), -1);
        // With a null polygon the pixels are read back at their photo coordinates, so the whole
        // frame is taken as the page.
        ScanInfo scanInfo = new ScanInfo("photo.jpg", new Size(640, 480), null);
        scanInfo.setEnhance(true);
        Mat page = OpenCvUtils.correctPerspective(photo, scanInfo);
        double[] paper = page.get(100, 100);
        // Mat.get takes the row first: (203, 320) lies in the dark bar, rows 200 to 206 and
        // columns 300 to 340, and (263, 320) lies in the red one.
        double[] text = page.get(203, 320);
        double[] red = page.get(263, 320);
        assertEquals(255, paper[0], 2);
        assertEquals(255, paper[2], 2);
        // Dark text must end up darker than the 70 it was drawn with.
        assertTrue(text[0] < 70);
        // red text stays red
        assertTrue(red[2] > red[0] + 80);
    }

    @Test
    public void quadRules() {
        Point[] square = {new Point(0, 0), new Point(100, 0), new Point(100, 100), new Point(0, 100)};
        assertTrue(OpenCvUtils.isConvexQuad(square));
        // Visiting the corners as 0, 2, 1, 3 makes the sides cross. Moving a corner to (30, 30),
        // inside the square, makes it concave.
        assertFalse(OpenCvUtils.isConvexQuad(new Point[]{square[0], square[2], square[1], square[3]}));
        assertFalse(OpenCvUtils.isConvexQuad(new Point[]{square[0], square[1], new Point(30, 30), square[3]}));

        List<Point> small = Arrays.asList(new Point(10, 10), new Point(20, 10), new Point(20, 20), new Point(10, 20));
        // By area, 100 × 100 = 10000 beats 10 × 10 = 100. An empty list gives null.
        assertEquals(Arrays.asList(square), OpenCvUtils.largestContour(Arrays.asList(small, Arrays.asList(square))));
        assertNull(OpenCvUtils.largestContour(new ArrayList<List<Point>>()));

        SizeD frame = new SizeD(256, 256);
        // In a 256 x 256 frame, the first set has three points within 6 pixels of an edge and
        // counts as near. The second, with (200, 200), has two and does not.
        assertTrue(OpenCVScanner.isNearBorder(frame, Arrays.asList(new Point(2, 2), new Point(250, 5), new Point(250, 250), new Point(128, 128))));
        assertFalse(OpenCVScanner.isNearBorder(frame, Arrays.asList(new Point(2, 2), new Point(250, 5), new Point(200, 200), new Point(128, 128))));

        List<Point> shuffled = new ArrayList<>(Arrays.asList(square[2], square[0], square[3], square[1]));
        // Any order of the square's corners comes back as top left, top right, bottom right,
        // bottom left.
        assertEquals(Arrays.asList(square), OpenCVScanner.orderCorners(shuffled));
    }

    @Test
    public void aPageSeenInPerspectiveIsCutOutAtItsTrueAspect() {
        // an A4 page, 210 x 297, seen from below: its far (top) edge looks shorter
        List<PointD> corners = Arrays.asList(new PointD(220, 60), new PointD(420, 60), new PointD(480, 420), new PointD(160, 420));
        ScanInfo scanInfo = new ScanInfo("photo.jpg", new Size(640, 480), new PointInfo(corners));
        Mat page = OpenCvUtils.correctPerspective(photo(new Point(220, 60), new Point(420, 60), new Point(480, 420), new Point(160, 420)), scanInfo);
        // The width is the longer of the top (200) and bottom (320) edges. The height must exceed
        // the 360 rows the quad spans on screen.
        assertEquals(320, page.cols());
        assertTrue(page.rows() > 360);
    }

    @Test
    public void pointsTurnWithTheFrame() {
        PointD point = new PointD(10, 20);
        // At 90 a point (x, y) goes to (480 - y, x), so (10, 20) gives (460, 10). 180 gives (640 -
        // x, 480 - y) = (630, 460), and 270 gives (y, 640 - x) = (20, 630).
        PointD turned = OpenCvUtils.rotatePoint(point, 640, 480, 90);
        assertEquals(460, turned.x, 0);
        assertEquals(10, turned.y, 0);
        turned = OpenCvUtils.rotatePoint(point, 640, 480, 180);
        assertEquals(630, turned.x, 0);
        assertEquals(460, turned.y, 0);
        turned = OpenCvUtils.rotatePoint(point, 640, 480, 270);
        assertEquals(20, turned.x, 0);
        assertEquals(630, turned.y, 0);
    }
}
