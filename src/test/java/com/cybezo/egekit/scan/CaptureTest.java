/*
 * Exercises the scanning screen through ScanHost, feeding synthetic photos with or without a page
 * at known corners. Results are read from the overlay's private point list, the scan tip text and
 * the page store. It covers four cases: a manual capture that records the page's corners and moves
 * to corner editing, auto scan waiting for a steady page, the page limit, and the auto-scan
 * toggle.
 */
package com.cybezo.egekit.scan;

import com.cybezo.cv.DocumentScan;
import com.cybezo.cv.fragment.DotModifyFragment;
import com.cybezo.cv.fragment.ScanFragment;
import com.cybezo.cv.model.PointD;
import com.cybezo.cv.model.ScanInfo;
import com.cybezo.cv.view.ScanInfoSurfaceView;
import com.cybezo.egekit.DartHost;
import com.cybezo.egekit.R;
import com.cybezo.opencv.EdgeDetectionTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    private static List<?> overlayPoints(ScanHost scan) throws Exception {
        // targetPoints is private to ScanInfoSurfaceView, so it is read by reflection; it holds
        // the corners the overlay draws.
        return (List<?>) ScanHost.field(scan.view(R.id.scan_overlay), ScanInfoSurfaceView.class, "targetPoints");
    }

    @Test
    public void aPageInFrontOfTheCameraIsFoundAndCaptured() throws Exception {
        ScanHost scan = new ScanHost();
        assertTrue(scan.fragment() instanceof ScanFragment);
        scan.createSurface();
        scan.feed(EdgeDetectionTest.photo(ScanHost.PAGE));
        ScanHost.idle();
        // A detected page gives the overlay all four corners.
        assertEquals(4, overlayPoints(scan).size());
        // the worker posts the tip right after it records the frame's result
        DartHost.await(() -> "Page found".equals(scan.text(R.id.scan_tip)));
        // The drawing thread is taken now, while the camera screen still exists, so it can be
        // joined after the shutter replaces that screen.
        Thread overlayDrawer = (Thread) ScanHost.field(scan.view(R.id.scan_overlay), ScanInfoSurfaceView.class, "drawThread");

        scan.click(R.id.shutter);
        assertEquals(1, scan.pages.getCount());
        ScanInfo page = scan.pages.getScanInfo(0);
        assertTrue(new File(page.getPath()).isFile());
        List<PointD> corners = page.getPolygon().getPoints();
        for (int i = 0; i < 4; i++) {
            // Each stored corner must be within 8 pixels of where the page was drawn.
            assertEquals(ScanHost.PAGE[i].x, corners.get(i).x, 8);
            assertEquals(ScanHost.PAGE[i].y, corners.get(i).y, 8);
        }
        assertTrue(scan.fragment() instanceof DotModifyFragment);
        // the camera screen's overlay, which never had a surface, stops drawing with it
        overlayDrawer.join(2000);
        assertFalse(overlayDrawer.isAlive());
    }

    @Test
    public void aFrameWithoutAPageLeavesTheOverlayEmpty() throws Exception {
        ScanHost scan = new ScanHost();
        scan.createSurface();
        scan.feed(EdgeDetectionTest.photo());
        ScanHost.idle();
        assertEquals(0, overlayPoints(scan).size());
        assertEquals("Looking for the page…", scan.text(R.id.scan_tip));
    }

    @Test
    public void autoScanTakesAPageOnlyOnceItStaysPut() throws Exception {
        ScanHost scan = new ScanHost();
        assertTrue(scan.pages.isAutoScan());
        scan.createSurface();
        // the page's size jumps by more than 5% from frame to frame: nothing is taken
        Point[] far = {new Point(250, 170), new Point(390, 170), new Point(390, 310), new Point(250, 310)};
        for (int i = 0; i < 6; i++) {
            scan.feed(EdgeDetectionTest.photo(i % 2 == 0 ? ScanHost.PAGE : far));
        }
        ScanHost.idle();
        assertEquals(0, scan.pages.getCount());
        // three of the last five frames agreeing with the newest take it
        for (int i = 0; i < 3 && scan.fragment() instanceof ScanFragment; i++) {
            scan.feed(EdgeDetectionTest.photo(ScanHost.PAGE));
        }
        ScanHost.idle();
        assertEquals(1, scan.pages.getCount());
        assertTrue(scan.fragment() instanceof DotModifyFragment);
    }

    @Test
    public void theShutterTakesNoMoreThanMaxPages() throws Exception {
        ScanHost scan = new ScanHost();
        // With a limit of 1 and one page already stored, the capture below must be refused.
        DocumentScan.maxPages = 1;
        scan.pages.addScanInfo(new ScanInfo("first.jpg", new Size(640, 480), null));
        scan.capture(ScanHost.PAGE);
        assertEquals(1, scan.pages.getCount());
        // A refused capture leaves the camera screen in place and shows the limit toast.
        assertTrue(scan.fragment() instanceof ScanFragment);
        assertEquals("No more pages can be scanned", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAutoToggleSwitchesModeAndSaysSo() throws Exception {
        ScanHost scan = new ScanHost();
        scan.click(R.id.auto_scan);
        // Auto scan starts on, so the first click turns it off; the second click turns it back on.
        assertEquals(false, scan.pages.isAutoScan());
        assertEquals("Pages are taken with the button", ShadowToast.getTextOfLatestToast());
        scan.click(R.id.auto_scan);
        assertEquals("Pages are taken automatically", ShadowToast.getTextOfLatestToast());
    }
}
