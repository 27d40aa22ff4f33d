package com.cybezo.cv.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cybezo.cv.work.Worker;
import com.cybezo.cv.work.Worker$WorkStoppedException;
import com.cybezo.opencv.OpenCvUtils;

import org.opencv.core.Size;

/**
 * Background task that waits for layout, then decodes the page at reduced size and hands it to the
 * preview, dot and zoom views.
 */
class DotModifyFragment$4 extends Worker {
    final DotModifyFragment fragment;

    DotModifyFragment$4(DotModifyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void doWork() {
        Bitmap bitmap;
        try {
            // View sizes are zero until the first layout pass; poll every 10 ms, stopping early if
            // the worker was stopped.
            while(this.fragment.dotModifyView.getWidth() <= 0 || this.fragment.dotModifyView.getHeight() <= 0) {
                this.checkStopped();

                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            this.checkStopped();
            // Target is the view's longer side; both dimensions are capped by it when choosing the
            // sample size.
            int maxSide = Math.max(this.fragment.dotModifyView.getWidth(), this.fragment.dotModifyView.getHeight());
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Size size = this.fragment.scanInfo.getSize();
            int inSampleSize = OpenCvUtils.calculateInSampleSize((int)size.width, (int)size.height, maxSide, maxSide);
            // Always at least 2x downsampled, so a 4000x3000 page yields at most 2000x1500 even if
            // the view is larger; RGB_565 halves memory again.
            options.inSampleSize = Math.max(2, inSampleSize);
            bitmap = BitmapFactory.decodeFile(this.fragment.scanInfo.getPath(), options);
            this.fragment.previewImageView.setBitmap(bitmap);
            this.fragment.previewImageView.setRotateAngle(this.fragment.scanInfo.getAngle().getValue());
            // postInvalidate because this runs off the UI thread.
            this.fragment.previewImageView.postInvalidate();
            this.fragment.dotModifyView.setScanInfo(this.fragment.scanInfo);
            this.fragment.zoomView.setSource(this.fragment.scanInfo, bitmap);
        } catch (Exception e) {
            // A stop request ends the work like any other error here.
            if (e instanceof Worker$WorkStoppedException) {
            }

            e.printStackTrace();
        }

    }
}
