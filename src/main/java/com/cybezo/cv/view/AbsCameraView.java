/*
 * Drives the legacy android.hardware.Camera for a SurfaceView. The surface callbacks gate the
 * camera: surfaceCreated marks the surface ready and calls startCamera, and surfaceDestroyed
 * clears that mark and releases the camera. startCamera picks the back camera and the widest
 * preview size no wider than 1280 pixels. It sets a display orientation from the camera's mounting
 * and the screen's rotation, then records the format and frame size actually applied so subclasses
 * can read the frame bytes. onPreviewFrame passes each buffer to onFrame and then numbers it for
 * the listener.
 */
package com.cybezo.cv.view;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.util.Collections;
import java.util.List;

/**
 * Camera preview: opens the back camera once its surface exists, previews in NV21 and hands every
 * preview frame to onFrame, then to the frame listener with a running index. The camera is
 * released when the surface goes, or by releaseCamera when the screen pauses.
 */
public abstract class AbsCameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface OnFrameListener {
        void onFrame(int index);
    }

    /**
     * Upper bound, in pixels, on the chosen preview width.
     */
    private static final int MAX_PREVIEW_WIDTH = 1280;

    private Camera camera;
    private int previewFormat = ImageFormat.NV21;
    private int displayOrientation = 0;
    private int frameWidth = 0;
    private int frameHeight = 0;
    private boolean surfaceReady = false;
    /**
     * Counts frames since the view was made. It is never reset, so indices keep rising across
     * camera restarts.
     */
    private int frameIndex = 0;
    private OnFrameListener frameListener;

    public AbsCameraView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public AbsCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public AbsCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getHolder().addCallback(this);
    }

    public AbsCameraView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        getHolder().addCallback(this);
    }

    /** Called once the preview runs, before the first frame. */
    protected abstract void onCameraStarted(Camera camera);

    /** Called with each preview frame's buffer, on the thread that opened the camera. */
    protected abstract void onFrame(byte[] data);

    public int getPreviewFormat() {
        return previewFormat;
    }

    /** The clockwise turn, in degrees, that the preview shows the frames with. */
    public int getDisplayOrientation() {
        return displayOrientation;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public void setOnFrameListener(OnFrameListener frameListener) {
        this.frameListener = frameListener;
    }

    /** Opens the camera when the surface exists and the camera is not open yet. */
    public synchronized void startCamera() {
        // Does nothing before the surface exists and never opens a second camera. A call made too
        // early is repeated by surfaceCreated.
        if (!surfaceReady || camera != null) {
            return;
        }
        try {
            int cameraId = findBackCamera();
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewFormat(ImageFormat.NV21);
            Camera.Size best = null;
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            // A null size list is treated as empty, which leaves the camera's default preview
            // size.
            for (Camera.Size size : sizes == null ? Collections.<Camera.Size>emptyList() : sizes) {
                // Keeps the widest size not above 1280, and the first of equal widths. For
                // example, from 1920x1080, 1280x720 and 640x480, 1280x720 wins.
                if (size.width <= MAX_PREVIEW_WIDTH && (best == null || size.width > best.width)) {
                    best = size;
                }
            }
            if (best != null) {
                parameters.setPreviewSize(best.width, best.height);
            }
            camera.setParameters(parameters);
            // Read back after setParameters, since the camera may not take the requested values;
            // these are the values the frames actually have.
            previewFormat = camera.getParameters().getPreviewFormat();
            frameWidth = camera.getParameters().getPreviewSize().width;
            frameHeight = camera.getParameters().getPreviewSize().height;
            displayOrientation = displayOrientation(cameraId);
            camera.setDisplayOrientation(displayOrientation);
            camera.setPreviewDisplay(getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
            onCameraStarted(camera);
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
        }
    }

    public synchronized void releaseCamera() {
        if (camera != null) {
            // The callback is removed before stopping, so no frame is delivered for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** The camera's mounting turn less the screen's, as the preview must show the frames. */
    private int displayOrientation(int cameraId) {
        // An id past the camera count only comes from findBackCamera's fallback when there are no
        // cameras; no turn is used then.
        if (cameraId >= Camera.getNumberOfCameras()) {
            return 0;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int screenRotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation() * 90;
        // Example: a sensor mounted at 90 with the screen turned 90 gives (90 - 90 + 360) % 360 =
        // 0. Adding 360 keeps the result from going negative.
        return (info.orientation - screenRotation + 360) % 360;
    }

    private static int findBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        // Falls back to camera 0 when no camera faces back.
        return 0;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        onFrame(data);
        if (frameListener != null) {
            // The index increments after each delivery, so the first frame is 0.
            frameListener.onFrame(frameIndex++);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        releaseCamera();
    }
}
