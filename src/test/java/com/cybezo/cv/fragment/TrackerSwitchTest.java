/*
 * Checks that the camera screen gives up its TensorFlow edge tracker for the OpenCV one when
 * inference sessions keep frames waiting. The test reaches the tracker's session creator by
 * reflection and holds two sessions per frame, handing them back from a background thread 700 ms
 * later. Once the switch is confirmed, a blank frame and a page frame show that the OpenCV tracker
 * now drives the scan tip.
 */
package com.cybezo.cv.fragment;

import com.cybezo.egekit.R;
import com.cybezo.egekit.scan.ScanHost;
import com.cybezo.opencv.EdgeDetectionTest;
import com.cybezo.opencv.OpenCvTracker;
import com.cybezo.tf.TFScanner;
import com.cybezo.tf.TFSessionCreator;
import com.cybezo.tf.TFTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TrackerSwitchTest {

    @Test
    public void theCameraScreenTracksWithOpenCvOnceTheEdgeGraphIsTooSlow() throws Exception {
        ScanHost scan = new ScanHost();
        // Auto scan is off so that a page frame cannot take a picture and leave the camera screen
        // partway through the test.
        scan.pages.setAutoScan(false);
        scan.createSurface();
        ScanFragment screen = (ScanFragment) scan.fragment();
        TFTracker tfTracker = (TFTracker) screen.currentTracker();
        // Two reflective reads: the tracker's private scanner, then that scanner's private
        // sessionCreator, each looked up on the class that declares it.
        final TFSessionCreator sessions = (TFSessionCreator) ScanHost.field(
                ScanHost.field(tfTracker, TFTracker.class, "scanner"), TFScanner.class, "sessionCreator");
        // two warm-up frames, then three that wait 700 ms for a session
        for (int i = 0; i < 5; i++) {
            final TensorFlowInferenceInterface first = sessions.acquireSession();
            final TensorFlowInferenceInterface second = sessions.acquireSession();
            // Releasing on another thread lets the test thread carry on into feed while both
            // sessions are still held.
            new Thread(() -> {
                try {
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                sessions.releaseSession(first);
                sessions.releaseSession(second);
            }).start();
            scan.feed(EdgeDetectionTest.photo(ScanHost.PAGE));
        }
        assertFalse(tfTracker.isEnabled());
        assertTrue(screen.currentTracker() instanceof OpenCvTracker);

        // A photo with no corners is a frame without a page; idle() runs the main looper so the
        // posted tip text is set before it is read.
        scan.feed(EdgeDetectionTest.photo());
        ScanHost.idle();
        assertEquals("Looking for the page…", scan.text(R.id.scan_tip));
        scan.feed(EdgeDetectionTest.photo(ScanHost.PAGE));
        ScanHost.idle();
        assertEquals("Page found", scan.text(R.id.scan_tip));
    }
}
