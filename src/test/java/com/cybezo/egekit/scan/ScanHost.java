/*
 * Starts the scanner screen through a Dart method call on a DartHost and drives it for tests: it
 * feeds the camera synthetic NV21 frames, taps views of whichever fragment is on top, waits on
 * background work, and finally hands the screen's result back to the calling activity so the Dart
 * reply gets its value. The fields depend on one another in declaration order. The call starts the
 * activity, the started intent is peeked, the screen is built from it, and its ScanDataManager is
 * taken. Interactions idle the main looper so that fragment changes and posted callbacks have run
 * before a test looks.
 */
package com.cybezo.egekit.scan;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.cybezo.cv.ScanDataManager;
import com.cybezo.cv.fragment.ScanFragment;
import com.cybezo.cv.view.AbsCameraView;
import com.cybezo.cv.view.DotModifyView;
import com.cybezo.egekit.DartHost;
import com.cybezo.egekit.R;
import com.cybezo.opencv.EdgeDetectionTest;

import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The scanner started from its Dart call, with the camera fed frames the test makes (640 x 480, the
 * preview size the camera stand-in offers).
 */
public class ScanHost {
    public static final Point[] PAGE = {new Point(150, 80), new Point(500, 100), new Point(520, 400), new Point(120, 380)};

    final DartHost host = new DartHost();
    /**
     * The call makes the host activity start DocumentScanActivity. The reply's value is filled in
     * only once that screen's result is delivered back.
     */
    final DartHost.Reply reply = host.call("protocol.flutter.com/documentScanner", "startScanner");
    /**
     * Kept so finish can deliver the screen's result against this same request.
     */
    final Intent request = shadowOf(host.activity).peekNextStartedActivity();
    public final DocumentScanActivity screen = host.startedScreen(DocumentScanActivity.class);
    public final ScanDataManager pages = screen.getScanDataManager();

    public ScanHost() {
        // Idles once so the first fragment is attached before any test asks for it.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public Fragment fragment() {
        // The shown fragment is the one in android.R.id.content, so view, click and text always
        // act on the current screen.
        return screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    public View view(int id) {
        return fragment().getView().findViewById(id);
    }

    public void click(int id) {
        // Idling after the click runs the transaction or posted work the click started, so the
        // next fragment() call sees its effect.
        view(id).performClick();
        idle();
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The camera view's surface comes into being, which opens the camera. */
    public void createSurface() {
        // Robolectric's SurfaceView shadow creates no real surface. Calling each registered
        // callback's surfaceCreated by hand is what opens the camera.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view(R.id.camera_view))).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** Feeds a BGR photo to the open camera as an NV21 preview frame, and waits until it is looked at. */
    public void feed(Mat bgr) throws Exception {
        Mat yv12 = new Mat();
        // YV12 is the Y plane, then V, then U, each chroma plane a quarter of the frame. NV21
        // needs Y followed by interleaved V,U pairs.
        Imgproc.cvtColor(bgr, yv12, Imgproc.COLOR_BGR2YUV_YV12);
        // The converted Mat is one channel, rows × 3/2 by cols, so total() is its byte count.
        byte[] planar = new byte[(int) yv12.total()];
        yv12.get(0, 0, planar);
        // For 640 x 480: frame 307200, quarter 76800, nv21 460800 bytes. Byte frame + 2i takes
        // V[i] from planar[frame + i], and frame + 2i + 1 takes U[i] from planar[frame + quarter +
        // i].
        int frame = bgr.cols() * bgr.rows();
        int quarter = frame / 4;
        byte[] nv21 = new byte[frame * 3 / 2];
        System.arraycopy(planar, 0, nv21, 0, frame);
        for (int i = 0; i < quarter; i++) {
            nv21[frame + 2 * i] = planar[frame + i];
            nv21[frame + 2 * i + 1] = planar[frame + quarter + i];
        }
        final Fragment camera = fragment();
        // ScanFragment's private history is read by reflection. Its size and last entry are noted
        // under the list's own lock, which the wait below also takes.
        final List<?> results = (List<?>) field(camera, ScanFragment.class, "history");
        final int before;
        final Object last;
        synchronized (results) {
            before = results.size();
            last = before == 0 ? null : results.get(before - 1);
        }
        // Delivers the frame to the camera's preview callback as if the hardware had produced it.
        shadowOf((Camera) field(view(R.id.camera_view), AbsCameraView.class, "camera")).invokePreviewCallback(nv21);
        // the screen keeps the last five results: a new one changes the count or the last entry
        DartHost.await(() -> {
            synchronized (results) {
                // A change of fragment, such as one opened from the frame, also ends the wait,
                // since fragment() is no longer the camera.
                return fragment() != camera || results.size() != before || before > 0 && results.get(before - 1) != last;
            }
        });
    }

    /** Shows the page to the camera and presses the shutter: corner correction opens. */
    public void capture(Point... page) throws Exception {
        // feed reaches the camera through the camera view's camera field, so the surface is
        // created first to open it.
        createSurface();
        feed(EdgeDetectionTest.photo(page));
        click(R.id.shutter);
    }

    /** Waits until corner correction shows the page. */
    public void awaitDots() throws Exception {
        // Polls by reflection until the fourth dot of corner correction is set.
        DartHost.await(() -> ((Object[]) field(view(R.id.dot_modify), DotModifyView.class, "dots"))[3] != null);
    }

    /** Waits for the scan screen to end and hands its result to the app's screen; the Dart reply. */
    public Object finish() throws Exception {
        // The result code and data are read only after the screen has called finish.
        DartHost.await(screen::isFinishing);
        // Robolectric does not deliver activity results by itself. Passing them to the host
        // activity by hand is what fills in the reply.
        shadowOf(host.activity).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return reply.value;
    }

    /**
     * getDeclaredField looks only at type itself, not its superclasses, so type must be the class
     * that declares name.
     */
    public static Object field(Object object, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
