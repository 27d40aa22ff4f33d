/*
 * Shows a single page in a zoomable SubsamplingScaleImageView, loaded off the UI thread. onCreate
 * reads the page from the arguments and asks the shared image pool for it early. On the first
 * resume, loadImage runs a Worker that gets the bitmap from the pool, fits it to the root view's
 * size and passes it to showImage. setScanInfo switches to another page. updateScanInfo only turns
 * the image once one has been shown, and otherwise loads it.
 */
package com.cybezo.cv.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.cv.ScanDataInterface;
import com.cybezo.cv.ScanDataManager;
import com.cybezo.cv.model.ScanInfo;
import com.cybezo.cv.tools.Debug;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.cybezo.cv.work.Worker;
import com.cybezo.opencv.OpenCvUtils;
import com.cybezo.scan.R;

public class ImagePreviewFragment extends BaseScanFragment {

    private ScanInfo scanInfo;
    private ScanDataManager dataManager;
    private Worker worker;
    private boolean firstResume = true;
    private View rootView;
    SubsamplingScaleImageView imageView;
    Debug debug = new Debug(ImagePreviewFragment.class.getSimpleName());
    /**
     * Set by showImage, so updateScanInfo can turn the image already shown instead of decoding it
     * again.
     */
    private boolean imageLoaded = false;

    public static Fragment newInstance(ScanInfo scanInfo) {
        Fragment fragment = new ImagePreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("SCAN_INFO", scanInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Marks the image loaded at once, but the view update is posted to the UI thread; it turns the
     * image by the page's angle as it is then, so a rotation made in between stays.
     */
    final synchronized void showImage(final Bitmap bitmap) {
        imageLoaded = true;
        rootView.post(new Runnable() {
            @Override
            public void run() {
                imageView.setOrientation(scanInfo.getAngle().getValue());
                imageView.setImage(ImageSource.bitmap(bitmap));
            }
        });
    }

    private void loadImage() {
        // Only one load runs at a time: the earlier worker is stopped so its page is not shown
        // over the new one.
        if (worker != null) {
            worker.stop();
        }

        worker = new Worker() {
            @Override
            public void doWork() {
                try {
                    // Runs on the worker thread; if the pool returns no bitmap, nothing is shown.
                    final Bitmap bitmap = dataManager.getImagePool().loadBitmap(scanInfo, true);
                    if (bitmap != null) {
                        Bitmap target = OpenCvUtils.getBitmapIn(bitmap, rootView.getWidth(), rootView.getHeight());
                        // Checked after the scaling, so a load stopped meanwhile throws
                        // WorkStoppedException, which is dropped silently below, instead of
                        // showing its image.
                        checkStopped();
                        showImage(target);
                    }
                } catch (final Exception err) {
                    if (err instanceof Worker.WorkStoppedException) return;
                    err.printStackTrace();
                }
            }
        };
        worker.start();
    }

    public ScanInfo getScanInfo() {
        return scanInfo;
    }

    public void setScanInfo(ScanInfo scanInfo) {
        this.scanInfo = scanInfo;
        // Asks the pool for the new page ahead of loadImage, the same early request onCreate
        // makes.
        dataManager.getImagePool().loadBitmap(scanInfo, null);
        loadImage();
    }

    public void updateScanInfo(ScanInfo scanInfo) {
        this.scanInfo = scanInfo;
        if (imageLoaded) {
            imageView.setOrientation(scanInfo.getAngle().getValue());
        } else {
            loadImage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scanInfo = getArguments().getParcelable("SCAN_INFO");
        dataManager = ((ScanDataInterface) getActivity()).getScanDataManager();
        dataManager.getImagePool().loadBitmap(scanInfo, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_image_preview, null);
            imageView = (SubsamplingScaleImageView) rootView.findViewById(R.id.image);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The root view is kept across view recreation, so the worker and the image view's bitmaps
        // are released here, when the fragment itself ends.
        if (worker != null) {
            worker.stop();
        }
        if (imageView != null) {
            imageView.recycle();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads once, on the first resume; later resumes keep the image already shown.
        if (firstResume) loadImage();
        firstResume = false;
    }
}
