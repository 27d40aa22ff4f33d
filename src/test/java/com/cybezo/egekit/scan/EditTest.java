/*
 * Drives the document scanner end to end through ScanHost: each test captures synthetic page
 * photos, goes through corner correction (DotModifyFragment) into the editor (EditFragment), and
 * checks the pages held in ScanDataManager and the PDF whose path comes back in the Dart reply.
 * twoPagesInTheEditor builds the common starting state: one page captured, back to the camera,
 * then a second page, so the editor shows the last of two pages. Clicks idle the main looper
 * themselves. Back presses are followed by ScanHost.idle() wherever the test needs the fragment
 * change applied before it looks.
 */
package com.cybezo.egekit.scan;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.cybezo.cv.DocumentScan;
import com.cybezo.cv.fragment.DotModifyFragment;
import com.cybezo.cv.fragment.EditFragment;
import com.cybezo.cv.fragment.ImagePreviewFragment;
import com.cybezo.cv.fragment.ScanFragment;
import com.cybezo.cv.model.ScanInfo;
import com.cybezo.cv.view.DotModifyView;
import com.cybezo.egekit.DartHost;
import com.cybezo.egekit.R;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Point;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EditTest {
    /**
     * A second page 250 wide (450 - 200) and 360 tall (420 - 60), so its PDF page can be told
     * apart by its size and by which side is longer.
     */
    private static final Point[] SECOND_PAGE = {new Point(200, 60), new Point(450, 60), new Point(450, 420), new Point(200, 420)};

    /** Two pages captured and their corners accepted as found: the editor shows the second. */
    private static ScanHost twoPagesInTheEditor() throws Exception {
        ScanHost scan = new ScanHost();
        scan.capture(ScanHost.PAGE);
        // Clicking complete once the four dots are set accepts the corners as detected, unchanged,
        // which opens the editor.
        scan.awaitDots();
        scan.click(R.id.complete);
        assertTrue(scan.fragment() instanceof EditFragment);
        // back from the editor returns to the camera, which keeps the page
        scan.screen.onBackPressed();
        ScanHost.idle();
        assertTrue(scan.fragment() instanceof ScanFragment);
        // The second back reaches the camera with one page kept, and the screen is expected to
        // stay open for the next capture to run in.
        scan.screen.onBackPressed();
        assertFalse(scan.screen.isFinishing());
        scan.capture(SECOND_PAGE);
        scan.awaitDots();
        scan.click(R.id.complete);
        assertTrue(scan.fragment() instanceof EditFragment);
        return scan;
    }

    @Test
    public void backFromTheEditorLeavesOnlyTheCameraScreenWhichTakesNoTapForTheEditor() throws Exception {
        ScanHost scan = new ScanHost();
        scan.capture(ScanHost.PAGE);
        scan.awaitDots();
        scan.click(R.id.complete);
        // The Finish button's window position is taken while the editor is still shown, so the
        // same spot can be tapped once only the camera is left.
        View finish = scan.view(R.id.complete);
        int[] at = new int[2];
        finish.getLocationInWindow(at);
        scan.screen.onBackPressed();
        ScanHost.idle();
        // Exactly one fragment must remain: an editor kept hidden underneath the camera would
        // still get the tap below.
        assertEquals(1, scan.screen.getSupportFragmentManager().getFragments().size());
        assertTrue(scan.fragment() instanceof ScanFragment);

        // Centre of the old Finish button in window coordinates. A button at (x, y), 100 wide and
        // 40 tall, gives (x + 50, y + 20). A drag whose ends are equal acts as a tap.
        Point where = new Point(at[0] + finish.getWidth() / 2.0, at[1] + finish.getHeight() / 2.0);
        drag(scan.screen.getWindow().getDecorView(), where, where);
        ScanHost.idle();
        // the hidden editor's Finish would have written the PDF by now
        Thread.sleep(2000);
        ScanHost.idle();
        // No PDF may have been written to the scanner's cache folder, and the screen must neither
        // finish nor leave the camera.
        assertEquals(0, new File(DocumentScan.cacheDir).list((dir, name) -> name.endsWith(".pdf")).length);
        assertFalse(scan.screen.isFinishing());
        assertTrue(scan.fragment() instanceof ScanFragment);
    }

    /**
     * The Dart reply's value arrives as Object, so it is cast to the path string here.
     */
    private static PDDocument pdf(Object path) throws Exception {
        return PDDocument.load(new File((String) path));
    }

    @Test
    public void aScanComesBackToDartAsOnePdfOfItsPages() throws Exception {
        ScanHost scan = twoPagesInTheEditor();
        scan.click(R.id.complete);
        // finish returns only after the screen has ended and its result has reached the host, so
        // the PDF is on disk by then. try-with-resources closes the PDFBox document.
        try (PDDocument document = pdf(scan.finish())) {
            assertEquals(2, document.getNumberOfPages());
            // the pages cut out at their own size: the second is taller than wide
            PDRectangle second = document.getPage(1).getMediaBox();
            // 250 and 360 are SECOND_PAGE's sides. The tolerance of 12 allows for corners found a
            // few pixels away from those drawn.
            assertEquals(250, second.getWidth(), 12);
            assertEquals(360, second.getHeight(), 12);
        }
    }

    /**
     * Sends down, move and up straight to the given view, all stamped with one time and in that
     * view's own coordinates. When from equals to, the three events make a tap.
     */
    private static void drag(View view, Point from, Point to) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (float) from.x, (float) from.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, (float) to.x, (float) to.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, (float) to.x, (float) to.y, 0));
    }

    @Test
    public void draggedDotsBecomeThePagesCornersUnlessTheyMakeNoQuad() throws Exception {
        ScanHost scan = new ScanHost();
        scan.capture(ScanHost.PAGE);
        scan.awaitDots();
        DotModifyView dotView = (DotModifyView) scan.view(R.id.dot_modify);
        // The dots are read by reflection from DotModifyView's private field. The drags below take
        // dots[0] as top left and dots[2] as bottom right.
        Point[] dots = (Point[]) ScanHost.field(dotView, DotModifyView.class, "dots");
        // Copied because the first drag can move dots[0], and the second drag aims relative to the
        // original top left.
        Point topLeft = dots[0].clone();

        // the top left dot dragged past the bottom right one: the quad crosses itself
        drag(dotView, topLeft, new Point(dots[2].x + 10, dots[2].y + 10));
        // A self-crossing quad is refused: the screen stays on corner correction and the page
        // keeps its detected corners.
        scan.click(R.id.complete);
        assertTrue(scan.fragment() instanceof DotModifyFragment);
        ScanInfo page = scan.pages.getScanInfo(0);
        assertTrue(page.isUnmodified());

        // Drags from wherever dots[0] now is to 5 left of and 5 above the original corner, which
        // gives a valid, slightly larger quad.
        drag(dotView, dots[0].clone(), new Point(topLeft.x - 5, topLeft.y - 5));
        // The stored first corner's x is read before complete, so the test can show that complete
        // wrote the dragged corner into the page.
        double before = page.getPolygon().getPoints().get(0).x;
        scan.click(R.id.complete);
        assertTrue(scan.fragment() instanceof EditFragment);
        assertFalse(page.isUnmodified());
        assertTrue(page.getPolygon().getPoints().get(0).x < before);
    }

    @Test
    public void cancelOrBackOnAnUncorrectedPageDropsIt() throws Exception {
        ScanHost scan = new ScanHost();
        scan.capture(ScanHost.PAGE);
        // Cancel on a page whose corners were never corrected returns to the camera and keeps no
        // page.
        scan.click(R.id.cancel);
        assertTrue(scan.fragment() instanceof ScanFragment);
        assertEquals(0, scan.pages.getCount());

        scan.capture(ScanHost.PAGE);
        // Back on corner correction must act as cancel did.
        scan.screen.onBackPressed();
        ScanHost.idle();
        assertTrue(scan.fragment() instanceof ScanFragment);
        assertEquals(0, scan.pages.getCount());
        // with no page left, back leaves the scanner, and Dart hears no path
        scan.screen.onBackPressed();
        assertTrue(scan.screen.isFinishing());
        // The reply is still sent, but its value is null rather than a PDF path.
        assertNull(scan.finish());
        assertTrue(scan.reply.replied);
    }

    @Test
    public void rotateOptimizeAndDeleteChangeThePagesAndThePdf() throws Exception {
        ScanHost scan = twoPagesInTheEditor();
        ScanInfo second = scan.pages.getScanInfo(1);
        EditFragment editor = (EditFragment) scan.fragment();
        // Among the editor's child fragments, all taken as ImagePreviewFragment, picks the one
        // showing the second page and takes its image view.
        SubsamplingScaleImageView shown = (SubsamplingScaleImageView) editor.getChildFragmentManager().getFragments().stream()
                .filter(f -> ((ImagePreviewFragment) f).getScanInfo() == second).findFirst().get().getView();
        // The orientation check needs the view's image loaded first.
        DartHost.await(shown::hasImage);
        scan.click(R.id.rotate);
        // One rotate click turns the shown page by 90, both in its ScanInfo and in the displayed
        // view.
        assertEquals(90, second.getAngle().getValue());
        assertEquals(90, shown.getOrientation());

        scan.click(R.id.optimize);
        assertTrue(second.isEnhance());

        ((ViewPager) scan.view(R.id.edit_pager)).setCurrentItem(0, false);
        scan.click(R.id.delete);
        assertEquals(1, scan.pages.getCount());
        // The page left is the same ScanInfo object that was at index 1.
        assertEquals(second, scan.pages.getScanInfo(0));

        scan.click(R.id.complete);
        try (PDDocument document = pdf(scan.finish())) {
            assertEquals(1, document.getNumberOfPages());
            // the second page, 250 x 360 as cut out, turned a quarter
            PDRectangle page = document.getPage(0).getMediaBox();
            // Turned a quarter, the 250 x 360 cut-out becomes 360 wide and 250 tall.
            assertEquals(360, page.getWidth(), 12);
            assertEquals(250, page.getHeight(), 12);
        }
    }
}
