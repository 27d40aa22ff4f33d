/*
 * Tests TFTracker and the static geometry helpers of TFScanner on the same synthetic photos,
 * converted to the RGBA layout the camera delivers. The first test runs a whole tracker: corners
 * found on a page, null on an empty frame, and after close a call from another thread that must
 * throw IllegalStateException at once instead of blocking. The rest feed hand-made Segment and
 * Corner values to the helpers: segment intersection, extending a segment to the image border, the
 * rectangle test on four corners, and corner sorting.
 */
package com.cybezo.tf;

import com.cybezo.cv.model.PointInfo;
import com.cybezo.opencv.EdgeDetectionTest;
import com.cybezo.opencv.OpenCVHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TfEdgeDetectionTest {
    private static final Point[] PAGE = {new Point(150, 80), new Point(500, 100), new Point(520, 400), new Point(120, 380)};

    @BeforeClass
    public static void loadOpenCv() {
        // OpenCV must be initialised before frame builds any Mat.
        OpenCVHelper.init();
    }

    /** The camera's frames come as RGBA. */
    private static Mat frame(Point... page) {
        Mat rgba = new Mat();
        // photo gives BGR, and the tracker takes the RGBA order of the camera's frames.
        Imgproc.cvtColor(EdgeDetectionTest.photo(page), rgba, Imgproc.COLOR_BGR2RGBA);
        return rgba;
    }

    @Test
    public void theEdgeGraphFindsThePagesCornersOrNothing() throws Exception {
        TFTracker tracker = new TFTracker(RuntimeEnvironment.getApplication());
        PointInfo found = tracker.track(frame(PAGE));
        assertEquals(4, found.getPoints().size());
        for (int i = 0; i < 4; i++) {
            // Each corner must match PAGE's in the same order, within 8 pixels per axis.
            assertEquals(PAGE[i].x, found.getPoints().get(i).x, 8);
            assertEquals(PAGE[i].y, found.getPoints().get(i).y, 8);
        }
        assertNull(tracker.track(frame()));
        // After close, the same tracker object is still used below to check how it fails.
        tracker.close();

        // with no session left a frame fails at once instead of waiting for one
        final Exception[] failure = new Exception[1];
        Thread late = new Thread(() -> {
            try {
                tracker.track(frame(PAGE));
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        late.start();
        // Waits at most 10 seconds. A thread still alive then means the track call blocked.
        late.join(10000);
        assertFalse(late.isAlive());
        assertTrue(failure[0] instanceof IllegalStateException);
    }

    @Test
    public void segmentsMeetOnlyNearBoth() {
        Point point = new Point();
        // The diagonals of a 100 square cross at their shared midpoint, (50, 50), which is written
        // into point.
        assertTrue(TFScanner.intersect(new Segment(new Point(0, 0), new Point(100, 100)), new Segment(new Point(0, 100), new Point(100, 0)), point));
        assertEquals(50, point.x, 0);
        assertEquals(50, point.y, 0);
        // Two parallel horizontal segments never meet.
        assertFalse(TFScanner.intersect(new Segment(new Point(0, 0), new Point(100, 0)), new Segment(new Point(0, 10), new Point(100, 10)), point));
        // the lines meet at (50, 0), 40 past the first segment's end
        assertFalse(TFScanner.intersect(new Segment(new Point(0, 0), new Point(10, 0)), new Segment(new Point(50, -10), new Point(50, 10)), point));
    }

    @Test
    public void aSegmentIsExtendedAcrossTheImage() {
        // The vertical x = 5 is carried to y = 0 and y = 256, and the horizontal y = 7 to x = 0
        // and x = 256. The sloped y = x + 10 starts at (0, 10) and ends where it reaches y = 256,
        // at x = 246, before it reaches x = 256.
        RefLine vertical = TFScanner.buildRefLine(new Segment(new Point(5, 20), new Point(5, 50)), 256, 256);
        assertEquals(Arrays.asList(new Point(5, 0), new Point(5, 256)), Arrays.asList(vertical.start, vertical.end));
        RefLine horizontal = TFScanner.buildRefLine(new Segment(new Point(20, 7), new Point(60, 7)), 256, 256);
        assertEquals(Arrays.asList(new Point(0, 7), new Point(256, 7)), Arrays.asList(horizontal.start, horizontal.end));
        RefLine sloped = TFScanner.buildRefLine(new Segment(new Point(0, 10), new Point(10, 20)), 256, 256);
        assertEquals(Arrays.asList(new Point(0, 10), new Point(246, 256)), Arrays.asList(sloped.start, sloped.end));
    }

    /** Corners at the points, each with the two sides of the quad that meet there as its segments. */
    private static List<Corner> quad(Point... points) {
        List<Corner> corners = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            Corner corner = new Corner();
            corner.point = points[i];
            // Corner i gets the side from the previous corner, (i + 3) % 4, and the side to the
            // next, (i + 1) % 4. Corner 0 gets 3→0 and 0→1.
            corner.segments = Arrays.asList(new Segment(points[(i + 3) % 4], points[i]), new Segment(points[i], points[(i + 1) % 4]));
            corners.add(corner);
        }
        return corners;
    }

    @Test
    public void aQuadCountsAsAPageOnlyWithSidesAlongItsSegmentsAndOppositeSidesAlike() {
        // A 100 x 80 rectangle whose corners saw exactly its sides passes. The 256 passed is the
        // image size.
        assertTrue(TFScanner.isRectangle(quad(new Point(0, 0), new Point(100, 0), new Point(100, 80), new Point(0, 80)), 256));
        // the right side is less than half the left one
        assertFalse(TFScanner.isRectangle(quad(new Point(0, 0), new Point(100, 0), new Point(100, 30), new Point(0, 100)), 256));
        // a rectangle whose corners saw no segment along its sides
        List<Corner> bare = quad(new Point(0, 0), new Point(100, 0), new Point(100, 80), new Point(0, 80));
        // Corner 2 keeps only one diagonal segment, which runs along none of the quad's sides.
        bare.get(2).segments = Arrays.asList(new Segment(new Point(0, 0), new Point(30, 20)));
        assertFalse(TFScanner.isRectangle(bare, 256));
        // the sides seen at a corner lean a degree or two the other way from the quad's
        List<Corner> leaning = quad(new Point(0, 0), new Point(100, 0), new Point(100, 80), new Point(0, 80));
        // Corner 0's segments head to (100, -2) and (2, 80), about 1.1 and 1.4 degrees off the
        // quad's sides, and that is still accepted.
        leaning.get(0).segments = Arrays.asList(new Segment(new Point(0, 0), new Point(100, -2)), new Segment(new Point(0, 0), new Point(2, 80)));
        assertTrue(TFScanner.isRectangle(leaning, 256));
    }

    @Test
    public void cornersAreSortedLeftTopRightTopRightBottomLeftBottom() {
        // Given bottom left, bottom right, top left and top right, sorting must return the same
        // objects as indices 2, 3, 1 and 0.
        List<Corner> corners = quad(new Point(10, 90), new Point(90, 85), new Point(12, 8), new Point(95, 5));
        List<Corner> sorted = TFScanner.sortCorners(new ArrayList<>(corners));
        assertSame(corners.get(2), sorted.get(0));
        assertSame(corners.get(3), sorted.get(1));
        assertSame(corners.get(1), sorted.get(2));
        assertSame(corners.get(0), sorted.get(3));
    }
}
