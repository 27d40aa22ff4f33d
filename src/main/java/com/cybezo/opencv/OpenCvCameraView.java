package com.cybezo.opencv;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;

import com.cybezo.cv.tools.Debug;
import com.cybezo.cv.view.AbsCameraView;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class OpenCvCameraView extends AbsCameraView {
    private static final String TAG = OpenCvCameraView.class.getSimpleName();
    private Debug debug = new Debug(TAG);
    private OpenCvCameraView$JavaCameraFrame cameraFrame;

    public OpenCvCameraView(Context context) {
        super(context);
    }

    public OpenCvCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OpenCvCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OpenCvCameraView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onCameraStarted(Camera mCamera) {
        try {
            Camera.Size size = mCamera.getParameters().getPreviewSize();

            // Frees the buffers of the previous frame before a new one is allocated, since the
            // preview size or format may have changed.
            if (cameraFrame != null) {
                cameraFrame.release();
            }
            cameraFrame = new OpenCvCameraView$JavaCameraFrame(size.width, size.height, mCamera.getParameters().getPreviewFormat());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onFrame(byte[] data) {
        if (cameraFrame != null) {
            // Copies the whole preview buffer into the YUV Mat, starting at row 0, column 0.
            cameraFrame.putData(0, 0, data);

        }

    }

    /**
     * 返回照相机图片
     * 如果转换，则转换为4通道的彩色图，否则是原始的YUV数据
     *
     * @param isConvert 是否转换。
     * @return 转换之后的数据
     */
    public synchronized Mat getFrameMat(boolean isConvert) {
        Mat yuvMat = null;
        debug.log("转换照相机数据");
        if (cameraFrame != null && !cameraFrame.isEmpty()) {

            Mat rgbaMat = cameraFrame.yuvMat;
            // Clones the buffer so that the caller's Mat does not change when the camera writes
            // the next frame.
            yuvMat = rgbaMat.clone();

        }
        Mat resultMat = yuvMat;
        // When there is no frame, an empty Mat is returned rather than null.
        if (resultMat == null) {
            resultMat = new Mat();
        } else {
            debug.logEnd("转换照相机数据");
            if (isConvert) {
                resultMat = new Mat();
                int format = getPreviewFormat();
                if (format == ImageFormat.NV21) {
                    Imgproc.cvtColor(yuvMat, resultMat, 96, 4);
                } else if (format == ImageFormat.YV12) {
                    Imgproc.cvtColor(yuvMat, resultMat, 100, 4);
                } else {
                    // Only NV21 and YV12 can be converted; any other preview format throws once a
                    // frame exists.
                    throw new IllegalArgumentException("Preview Format can be NV21 or YV12");
                }
            }

        }
        return resultMat;
    }

}
