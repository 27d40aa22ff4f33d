package com.cybezo.opencv;

import android.graphics.ImageFormat;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * 照相机回来的数据总是YUV的数据
 */
class OpenCvCameraView$JavaCameraFrame implements CameraBridgeViewBase.CvCameraViewFrame {
    private Mat rgbaMat;
    Mat yuvMat;

    private int width;
    private int height;
    private int previewFormat;


    public OpenCvCameraView$JavaCameraFrame(int width, int height, int previewFormat) {
        // The YUV 4:2:0 layout needs height*3/2 rows of single bytes, e.g. 480 rows become 720.
        this(new Mat((height / 2) + height, width, CvType.CV_8UC1), width, height, previewFormat);
    }

    public OpenCvCameraView$JavaCameraFrame(Mat yuvMat, int width, int height, int previewFormat) {
        this.width = width;
        this.height = height;
        this.yuvMat = yuvMat;
        this.rgbaMat = new Mat();
        this.previewFormat = previewFormat;
    }

    public int putData(int row, int col, byte[] data) {
        if (yuvMat != null) {
            // Returns -1 when there is no buffer; otherwise it returns the count from the Mat
            // write.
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
        // The first height rows of the YUV buffer are the luma plane; this is a view that shares
        // the buffer, not a copy.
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
            Imgproc.cvtColor(yuvMat, rgbaMat, 96, 4);
        } else if (format == ImageFormat.YV12) {
            Imgproc.cvtColor(yuvMat, rgbaMat, 100, 4);
        } else {
            throw new IllegalArgumentException("Preview Format can be NV21 or YV12");
        }
        // The same rgbaMat is reused and overwritten on every call, so callers must copy it if
        // they keep it.
        return rgbaMat;
    }

    public void release() {
        if (yuvMat != null) {
            yuvMat.release();
        }
        if (rgbaMat != null) {
            rgbaMat.release();
        }
    }

    public boolean isEmpty() {
        // An empty frame makes getFrameMat return an empty Mat.
        return yuvMat == null || yuvMat.empty();
    }
};
