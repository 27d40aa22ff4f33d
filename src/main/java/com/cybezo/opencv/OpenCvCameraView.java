/*
 * Holds the latest camera preview frame as raw YUV in an OpenCV Mat and hands out copies of it on
 * request. When the camera starts, onCameraStarted sizes a JavaCameraFrame from the preview size
 * and format. Each later frame's bytes are copied into that frame by onFrame, and getFrameMat
 * clones the buffer and can convert it to 4-channel color.
 */
package com.cybezo.opencv;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;

import com.cybezo.cv.tools.Debug;
import com.cybezo.cv.view.AbsCameraView;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class OpenCvCameraView extends AbsCameraView {
    private static final String TAG = OpenCvCameraView.class.getSimpleName();
    private Debug debug = new Debug(TAG);
    /**
     * The frame is null until the camera has started; it is replaced each time the camera
     * restarts.
     */
    private JavaCameraFrame cameraFrame;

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

    /**
     * The old frame's native buffers are released before being replaced, so a new preview size
     * gets a buffer that matches it. Errors are only printed.
     */
    @Override
    protected void onCameraStarted(Camera mCamera) {
        try {
            Camera.Size size = mCamera.getParameters().getPreviewSize();

            if (cameraFrame != null) {
                cameraFrame.release();
            }
            // The buffer is not shown, but its layout follows from JavaCameraFrame. It holds YUV
            // 4:2:0 data: width x height luma bytes followed by half as many chroma rows, so
            // 640x480 needs 720 rows of 640 bytes.
            cameraFrame = new JavaCameraFrame(size.width, size.height, mCamera.getParameters().getPreviewFormat());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onFrame(byte[] data) {
        // Frames that arrive before the camera has started are dropped.
        if (cameraFrame != null) {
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
        // Returns an empty Mat when no frame has arrived yet. It throws IllegalArgumentException
        // when conversion is requested for a format other than NV21 or YV12.
        Mat yuvMat = null;
        debug.log("转换照相机数据");
        if (cameraFrame != null && !cameraFrame.isEmpty()) {

            // The clone gives the caller its own copy, which later onFrame writes cannot change.
            yuvMat = cameraFrame.yuvMat.clone();

        }
        Mat resultMat = yuvMat;
        if (resultMat == null) {
            resultMat = new Mat();
        } else {
            debug.logEnd("转换照相机数据");
            if (isConvert) {
                resultMat = new Mat();
                // The format comes from the view, not from the frame.
                int format = getPreviewFormat();
                if (format == ImageFormat.NV21) {
                    Imgproc.cvtColor(yuvMat, resultMat, Imgproc.COLOR_YUV2RGBA_NV21, 4);
                } else if (format == ImageFormat.YV12) {
                    Imgproc.cvtColor(yuvMat, resultMat, Imgproc.COLOR_YUV2RGB_I420, 4);
                } else {
                    throw new IllegalArgumentException("Preview Format can be NV21 or YV12");
                }
            }

        }
        return resultMat;
    }

    /**
     * 照相机回来的数据总是YUV的数据
     */
    static class JavaCameraFrame implements CameraBridgeViewBase.CvCameraViewFrame {
        /**
         * rgbaMat is reused by every rgba() call, so a Mat it returned is overwritten by the next
         * call.
         */
        private Mat rgbaMat;
        Mat yuvMat;

        private int width;
        private int height;
        private int previewFormat;


        public JavaCameraFrame(int width, int height, int previewFormat) {
            // Allocates height*3/2 single-byte rows, the size of one NV21 or YV12 frame.
            this(new Mat((height / 2) + height, width, CvType.CV_8UC1), width, height, previewFormat);
        }

        public JavaCameraFrame(Mat yuvMat, int width, int height, int previewFormat) {
            this.width = width;
            this.height = height;
            this.yuvMat = yuvMat;
            this.rgbaMat = new Mat();
            this.previewFormat = previewFormat;
        }

        /**
         * Copies the raw bytes row by row from (row, col); returns -1 when there is no buffer.
         */
        public int putData(int row, int col, byte[] data) {
            if (yuvMat != null) {
                return yuvMat.put(row, col, data);
            } else {
                return -1;
            }
        }

        /**
         * 得到黑白图片，即YUV数据中的Y部分
         *
         * @return 灰度图
         */
        @Override
        public Mat gray() {
            // Returns a submat view of the first height rows, the luma plane; it shares memory
            // with yuvMat rather than copying it.
            return yuvMat.submat(0, height, 0, width);
        }

        /**
         * 得到彩色图片
         *
         * @return 4通道的彩色图
         */
        @Override
        public Mat rgba() {
            int format = previewFormat;
            if (format == ImageFormat.NV21) {
                Imgproc.cvtColor(yuvMat, rgbaMat, Imgproc.COLOR_YUV2RGBA_NV21, 4);
            } else if (format == ImageFormat.YV12) {
                Imgproc.cvtColor(yuvMat, rgbaMat, Imgproc.COLOR_YUV2RGB_I420, 4);
            } else {
                throw new IllegalArgumentException("Preview Format can be NV21 or YV12");
            }
            return rgbaMat;
        }

        /**
         * Either Mat may already be released; the null checks only guard against missing fields.
         */
        public void release() {
            if (yuvMat != null) {
                yuvMat.release();
            }
            if (rgbaMat != null) {
                rgbaMat.release();
            }
        }

        /**
         * Both a missing buffer and a zero-size one count as empty.
         */
        public boolean isEmpty() {
            return yuvMat == null || yuvMat.empty();
        }
    }
}
