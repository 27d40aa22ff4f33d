/*
 * Camera screen over the shared ScanDataManager. Each preview frame from the camera view goes to
 * the tracker chosen by currentTracker, with this fragment as the callback. onSquareFound, running
 * on the tracker's thread, stores the latest corners, draws them on the overlay, keeps a short
 * history and posts tip updates and any auto-scan capture to the main thread. capture saves the
 * frame, adds or replaces a page and hands it to corner correction. history is shared by both
 * threads and locked on itself.
 */
package com.cybezo.cv.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cybezo.cv.DocumentScan;
import com.cybezo.cv.ResType;
import com.cybezo.cv.ScanDataInterface;
import com.cybezo.cv.ScanDataManager;
import com.cybezo.cv.model.PointD;
import com.cybezo.cv.model.PointInfo;
import com.cybezo.cv.model.ScanInfo;
import com.cybezo.cv.tools.SysUtils;
import com.cybezo.cv.tracker.AbsTracker;
import com.cybezo.cv.view.AbsCameraView;
import com.cybezo.cv.view.ScanInfoSurfaceView;
import com.cybezo.cv.work.SquareFindWorker;
import com.cybezo.opencv.OpenCvCameraView;
import com.cybezo.opencv.OpenCvTracker;
import com.cybezo.opencv.OpenCvUtils;
import com.cybezo.scan.R;
import com.cybezo.tf.TFTracker;

import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera screen. Each preview frame goes to the page tracker (TFTracker while it keeps up,
 * OpenCvTracker after that), whose corners the overlay shows. The shutter, or in auto-scan mode a
 * page that stays put over the last frames, captures the frame: it is saved as a JPEG in the scan
 * folder and becomes a page, which then goes to corner correction. Made with a page, the screen
 * takes that page again instead of adding one.
 */
public class ScanFragment extends BaseScanFragment implements AbsCameraView.OnFrameListener, SquareFindWorker.CallBack {
    /** Auto-scan: of the last HISTORY_SIZE results, STABLE_COUNT must be close to the newest. */
    private static final int HISTORY_SIZE = 5;
    /**
     * STABLE_COUNT and STABLE_RANGE, together with the history, are passed to
     * OpenCvUtils.selectPoint, which makes the stability decision.
     */
    private static final int STABLE_COUNT = 3;
    private static final double STABLE_RANGE = 0.05;

    private ScanDataManager dataManager;
    /**
     * The page to replace, taken from the SCAN_INFO argument; it is cleared after the first
     * replacing capture, so later captures add new pages.
     */
    private ScanInfo retakeInfo;
    private OpenCvCameraView cameraView;
    private ScanInfoSurfaceView overlay;
    private TextView tipView;
    private TextView autoScanView;
    private OpenCvTracker openCvTracker;
    private TFTracker tfTracker;
    /**
     * Written on the tracker's thread in onSquareFound and cleared in capture on the main thread,
     * so every access locks on the list.
     */
    private final List<PointInfo> history = new ArrayList<>();
    /**
     * Written on the tracker's thread and read by the shutter on the main thread; it is null when
     * the latest frame had no page, and the shutter then captures without corners.
     */
    private volatile PointInfo lastPointInfo;
    /**
     * Size of the thumbnail drawn at the overlay's top left, set in showThumbnail and read by the
     * touch listener; both are 0 when there is no thumbnail, so no touch is taken.
     */
    private int thumbnailWidth;
    private int thumbnailHeight;

    public static Fragment newInstance(ScanInfo scanInfo) {
        Fragment fragment = new ScanFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("SCAN_INFO", scanInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = ((ScanDataInterface) getActivity()).getScanDataManager();
        if (getArguments() != null) {
            // No arguments when the fragment was made without newInstance, and a null SCAN_INFO
            // means a new page rather than a retake.
            retakeInfo = getArguments().getParcelable("SCAN_INFO");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_scan, container, false);
        cameraView = (OpenCvCameraView) root.findViewById(R.id.camera_view);
        overlay = (ScanInfoSurfaceView) root.findViewById(R.id.scan_overlay);
        tipView = (TextView) root.findViewById(R.id.scan_tip);
        tipView.setText(dataManager.getResId(ResType.string_identifying));
        TextView cancelView = (TextView) root.findViewById(R.id.cancel);
        cancelView.setText(dataManager.getResId(ResType.string_cancel));
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        root.findViewById(R.id.shutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture(lastPointInfo);
            }
        });
        autoScanView = (TextView) root.findViewById(R.id.auto_scan);
        autoScanView.setText(dataManager.getResId(ResType.string_auto_scan));
        autoScanView.setSelected(dataManager.isAutoScan());
        autoScanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean autoScan = !dataManager.isAutoScan();
                dataManager.setAutoScan(autoScan);
                autoScanView.setSelected(autoScan);
                Toast.makeText(getActivity(), dataManager.getResId(autoScan ? ResType.string_mode_auto : ResType.string_mode_manual), Toast.LENGTH_SHORT).show();
            }
        });
        overlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches inside the thumbnail's rectangle are consumed from ACTION_DOWN on, so
                // the matching ACTION_UP arrives and opens the edit screen; touches elsewhere
                // return false and pass on.
                boolean onThumbnail = event.getX() < thumbnailWidth && event.getY() < thumbnailHeight;
                if (onThumbnail && event.getAction() == MotionEvent.ACTION_UP) {
                    dataManager.showEdit(null);
                }
                return onThumbnail;
            }
        });

        // Both trackers are created for each new view and closed in onDestroyView.
        openCvTracker = new OpenCvTracker(getActivity());
        openCvTracker.setCameraView(cameraView);
        tfTracker = new TFTracker(getActivity());
        tfTracker.setCameraView(cameraView);
        cameraView.setOnFrameListener(this);
        return root;
    }

    /** TFTracker while it keeps up with the frames, OpenCvTracker once it has not. */
    AbsTracker currentTracker() {
        return tfTracker.isEnabled() ? tfTracker : openCvTracker;
    }

    @Override
    public void onFrame(int index) {
        // The tracker is chosen again for every frame, and its result comes back to onSquareFound.
        currentTracker().trackFrame(index, this);
    }

    /** Runs on the tracker's worker thread. */
    @Override
    public void onSquareFound(int index, PointInfo pointInfo) {
        // The corners are stored and drawn before the history check, so the shutter and the
        // overlay follow every result, a null one included.
        lastPointInfo = pointInfo;
        showPoints(pointInfo);
        PointInfo stable = null;
        synchronized (history) {
            history.add(pointInfo);
            if (history.size() > HISTORY_SIZE) {
                // Dropping the oldest entry once the list grows past HISTORY_SIZE keeps exactly
                // the last five results, nulls included.
                history.remove(0);
            }
            // Only a full history is examined, so after a capture clears it at least five new
            // frames pass before auto-scan can fire again.
            if (dataManager.isAutoScan() && history.size() == HISTORY_SIZE) {
                stable = OpenCvUtils.selectPoint(history, STABLE_COUNT, STABLE_RANGE, true);
            }
        }
        final boolean found = pointInfo != null;
        final PointInfo capturePoints = stable;
        View root = getView();
        if (root != null) {
            // The tip and any capture run on the main thread through the view's queue; the
            // isResumed check covers a post that runs after the screen has paused.
            root.post(new Runnable() {
                @Override
                public void run() {
                    tipView.setText(dataManager.getResId(found ? ResType.string_scanning : ResType.string_identifying));
                    if (capturePoints != null && isResumed()) {
                        capture(capturePoints);
                    }
                }
            });
        }
    }

    /**
     * The corners, turned as the preview shows the frame, in the overlay's coordinates: the preview
     * stretches the frame over the whole view.
     */
    private void showPoints(PointInfo pointInfo) {
        // An overlay not yet laid out has width 0 and would give zero scales, so the points are
        // cleared instead.
        if (pointInfo == null || overlay.getWidth() == 0) {
            overlay.setPoints(null, 1);
            return;
        }
        int orientation = cameraView.getDisplayOrientation();
        boolean sideways = orientation == 90 || orientation == 270;
        // When the preview is turned 90 or 270 degrees, the frame's height spans the view's width.
        // For example, a 1280x720 frame shown at 90 on a 1080x1920 overlay gives xScale 1080/720 =
        // 1.5 and yScale 1920/1280 = 1.5.
        double xScale = overlay.getWidth() / (double) (sideways ? cameraView.getFrameHeight() : cameraView.getFrameWidth());
        double yScale = overlay.getHeight() / (double) (sideways ? cameraView.getFrameWidth() : cameraView.getFrameHeight());
        // The corners are first turned into the shown orientation in frame pixels, then scaled in
        // place on the returned list.
        List<PointD> points = OpenCvUtils.rotatePoints(pointInfo.getPoints(), cameraView.getFrameWidth(), cameraView.getFrameHeight(), orientation);
        for (PointD point : points) {
            point.x *= xScale;
            point.y *= yScale;
        }
        overlay.setPoints(points, 1);
    }

    /**
     * Saves the newest frame as a page with the given corners (none: the whole frame) and opens
     * corner correction for it.
     */
    void capture(PointInfo pointInfo) {
        // Ignored when not resumed: the camera is released in onPause, and posted auto-scan
        // captures can arrive late.
        if (!isResumed()) {
            return;
        }
        // A retake applies only while its page is still in the manager, since it may have been
        // deleted in the edit screen meanwhile.
        boolean retake = retakeInfo != null && dataManager.indexOf(retakeInfo) >= 0;
        // The page limit blocks only new pages; with DocumentScan.maxPages pages already taken, a
        // retake still goes through.
        if (!retake && dataManager.getCount() >= DocumentScan.maxPages) {
            Toast.makeText(getActivity(), dataManager.getResId(ResType.string_max_page_tip), Toast.LENGTH_SHORT).show();
            return;
        }
        Mat rgba = cameraView.getFrameMat(true);
        if (rgba.empty()) {
            return;
        }
        Mat bgr = new Mat();
        // OpenCV's imwrite takes its channels in BGR order, so the RGBA frame is converted before
        // saving.
        Imgproc.cvtColor(rgba, bgr, Imgproc.COLOR_RGBA2BGR);
        String path = DocumentScan.cacheDir + File.separator + "page_" + System.currentTimeMillis() + ".jpg";
        boolean saved = Imgcodecs.imwrite(path, bgr);
        // The ScanInfo records the frame's pixel size from rgba before the Mats are released.
        ScanInfo scanInfo = new ScanInfo(path, new Size(rgba.cols(), rgba.rows()), pointInfo);
        bgr.release();
        rgba.release();
        // When saving fails the capture is dropped without a message, and the history is left as
        // it is.
        if (!saved) {
            return;
        }
        // The display orientation in steps of 90 picks the angle constant by position: 0 takes
        // values()[0], 90 takes [1] and 270 takes [3].
        scanInfo.setAngle(ScanInfo.Angle.values()[cameraView.getDisplayOrientation() / 90]);
        synchronized (history) {
            // Clearing the history keeps the same steady run of frames from triggering another
            // auto capture.
            history.clear();
        }
        if (retake) {
            // Replaced at the same index, so the page keeps its place in the document order.
            dataManager.getScanInfos().set(dataManager.indexOf(retakeInfo), scanInfo);
            retakeInfo = null;
        } else {
            dataManager.addScanInfo(scanInfo);
        }
        dataManager.showDotModify(scanInfo);
    }

    /** Shows the newest page's photo, small, in the overlay's corner. */
    private void showThumbnail() {
        ScanInfo last = dataManager.getLastScanInfo();
        Bitmap thumbnail = null;
        if (last != null) {
            // The side is 64 dp. inSampleSize is worked out from the stored photo size, so the
            // decode reads a reduced bitmap rather than the full frame.
            int side = (int) SysUtils.dp2px(getActivity(), 64);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = OpenCvUtils.calculateInSampleSize((int) last.getSize().width, (int) last.getSize().height, side, side);
            Bitmap photo = BitmapFactory.decodeFile(last.getPath(), options);
            if (photo != null) {
                thumbnail = OpenCvUtils.getBitmapIn(photo, side, side);
            }
        }
        // A missing page or a failed decode leaves both sizes at 0, which turns off the
        // thumbnail's touch area.
        thumbnailWidth = thumbnail == null ? 0 : thumbnail.getWidth();
        thumbnailHeight = thumbnail == null ? 0 : thumbnail.getHeight();
        overlay.setThumbnail(thumbnail);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume, so pages added, retaken or deleted in the other screens show
        // up here.
        showThumbnail();
        cameraView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released whenever the screen is not in front, and capture also refuses to
        // run then.
        cameraView.releaseCamera();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closed when the view goes, matching their creation in onCreateView.
        openCvTracker.close();
        tfTracker.close();
    }
}
