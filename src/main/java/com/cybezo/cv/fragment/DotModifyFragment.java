/*
 * Shows one captured page so its corner dots can be dragged, with a magnifier that follows the
 * finger. onCreate picks the page from the session by the index argument, and the view is built
 * once and then kept. On the first resume, a background PageLoadWorker waits for the dot view to
 * be laid out, decodes a downsampled copy of the page file, and gives it to the preview, the dot
 * view and the magnifier. Cancel or back discards a page whose dots were never applied and returns
 * to capture; otherwise it opens edit. Complete applies the dots and moves to the next page, or to
 * edit.
 */
package com.cybezo.cv.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.cv.ResType;
import com.cybezo.cv.ScanDataInterface;
import com.cybezo.cv.ScanDataManager;
import com.cybezo.cv.model.ScanInfo;
import com.cybezo.cv.tools.SysUtils;
import com.cybezo.cv.tools.SystemConfig;
import com.cybezo.cv.view.DotModifyView;
import com.cybezo.cv.view.DotZoomView;
import com.cybezo.cv.view.PreviewImageView;
import com.cybezo.cv.work.Worker;
import com.cybezo.opencv.OpenCvUtils;
import com.cybezo.scan.R;

import org.opencv.core.Point;
import org.opencv.core.Size;

import java.util.List;

public class DotModifyFragment extends BaseScanFragment {

    private ScanDataInterface dataInterface;
    ScanDataManager dataManager;
    DotModifyView dotModifyView;
    PreviewImageView previewImageView;
    DotZoomView zoomView;

    private View rootView;

    /**
     * Kept so onDestroyView can stop a load that is still polling or decoding.
     */
    private Worker worker;
    /**
     * True until the first resume of each view. onDestroyView sets it back so the next view loads
     * the page again.
     */
    private boolean firstResume = true;
    ScanInfo scanInfo;

    public static Fragment newInstance(int index) {
        Fragment fragment = new DotModifyFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("INDEX", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        // For a page whose dots were never applied, backing out removes it from the session and
        // shows the capture screen. A page already adjusted goes to edit instead.
        if (scanInfo.isUnmodified()) {
            //没有修正,删除掉该扫描信息
            int index = -1;
            List<ScanInfo> datas = dataManager.getScanInfos();
            if (datas != null) {
                index = datas.indexOf(scanInfo);
            }
            // An index of -1 skips the removal, so a page no longer in the list is left alone.
            if (index >= 0) {
                dataManager.removeScanInfo(index);
            }
            dataManager.showScanFragment();
        } else {
            dataManager.showEdit(scanInfo);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The index points into the session list as it is at creation. The page object is taken
        // once here, so later list changes do not switch which page this screen works on.
        int index = getArguments().getInt("INDEX");
        // The hosting activity must implement ScanDataInterface, or this cast throws
        // ClassCastException.
        dataInterface = (ScanDataInterface) getActivity();
        dataManager = dataInterface.getScanDataManager();
        scanInfo = dataManager.getScanInfo(index);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused when the fragment's view is recreated from the back
        // stack; the magnifier, taken off in onDestroyView, is put back then.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dot_modify, null);

            dotModifyView = (DotModifyView) rootView.findViewById(R.id.dot_modify);
            previewImageView = (PreviewImageView) rootView.findViewById(R.id.image_preview);
            // The magnifier is added to the window's decor view, not to this layout, so it is laid
            // over the whole window; onDestroyView removes it again.
            zoomView = new DotZoomView(inflater.getContext());
            ((ViewGroup) getActivity().getWindow().getDecorView()).addView(zoomView);

            SystemConfig systemConfig = new SystemConfig(getActivity());
            // Top padding adds the status bar and action bar heights. Bottom padding adds the
            // navigation bar only on Lollipop and later, and only when getNavigationBarMode
            // returns 1. Example: a 24 px status bar, a 56 px action bar and a 48 px navigation
            // bar raise the top padding by 80 and the bottom by 48.
            int statusBarHeight = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? systemConfig.getStatusBarHeight() : 0;
            int navBarHeight = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && systemConfig.getNavigationBarMode() == 1 ? systemConfig.getNavigationBarHeight() : 0;
            zoomView.setPadding(zoomView.getPaddingLeft()
                    , zoomView.getPaddingTop() + statusBarHeight + inflater.getContext().getResources().getDimensionPixelOffset(R.dimen.action_bar_height)
                    , zoomView.getPaddingRight()
                    , zoomView.getPaddingBottom() + navBarHeight);

            TextView cancelView = (TextView) rootView.findViewById(R.id.cancel);
            cancelView.setText(dataManager.getResId(ResType.string_cancel));
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel behaves exactly like the back key.
                    onBackPressed();
                }
            });
            TextView completeView = (TextView) rootView.findViewById(R.id.complete);
            completeView.setText(dataManager.getResId(ResType.string_complete));
            completeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When applyDots returns false, the screen stays as it is.
                    boolean finished = dotModifyView.applyDots();
                    if (finished) {
                        List<ScanInfo> infos = dataManager.getScanInfos();
                        int index = infos.indexOf(scanInfo);
                        // The last page, or a page no longer in the list, goes to edit; otherwise
                        // the next page opens in dot-modify. Example: with three pages, completing
                        // page 0 opens page 1, and completing page 2 opens edit.
                        if (index < 0 || infos.size() - 1 == index) {
                            dataManager.showEdit(scanInfo);
                        } else {
                            dataManager.showDotModify(infos.get(index + 1));
                        }
                    }
                }
            });

            dotModifyView.setOnDotChangeListener(new DotModifyView.OnDotChangeListener() {
                @Override
                public void onDotTouched(Point point) {
                    // The magnifier shows while a dot is touched or dragged, and hides once the
                    // change is reported.
                    zoomView.setPoint(point);
                    zoomView.setHidden(false);
                }

                @Override
                public void onDotChanged(int index, Point point) {
                    zoomView.setPoint(null);
                    zoomView.setHidden(true);
                }

                @Override
                public void onMove(Point point) {
                    zoomView.setPoint(point);
                    zoomView.setHidden(false);
                }
            });
        } else {
            ((ViewGroup) getActivity().getWindow().getDecorView()).addView(zoomView);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still waiting for the layout stops; the next view loads the page again.
        if (worker != null) {
            worker.stop();
        }
        firstResume = true;
        // Clearing the source drops the magnifier's bitmap before it leaves the decor view.
        // onCreateView adds the same magnifier back for a recreated view.
        if (zoomView != null) {
            zoomView.setSource(null, null);
            ((ViewGroup) getActivity().getWindow().getDecorView()).removeView(zoomView);
        }

        if (previewImageView != null) {
            // The preview lets go of its bitmap; the next load decodes a new one.
            previewImageView.setBitmap(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SysUtils.configureWindow(getActivity());
        SysUtils.configureSystemUi(getActivity());
        // The image is decoded on a background thread once per view, not on every resume.
        if (firstResume) {
            worker = new PageLoadWorker(this);
            new Thread(worker).start();
        }
        firstResume = false;
    }

    static class PageLoadWorker extends Worker {
        final DotModifyFragment fragment;

        PageLoadWorker(DotModifyFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void doWork() {
            Bitmap bitmap;
            try {
                // The view has no size until layout, and the decode size depends on that size, so
                // the loop polls every 10 ms. checkStopped ends the wait if the view was destroyed
                // in the meantime. An interrupted sleep just loops again.
                while(this.fragment.dotModifyView.getWidth() <= 0 || this.fragment.dotModifyView.getHeight() <= 0) {
                    this.checkStopped();

                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                this.checkStopped();
                // Both requested sides are the longer view side. inSampleSize is never below 2, so
                // BitmapFactory reads at most half the width and half the height. RGB_565 uses 2
                // bytes per pixel instead of 4.
                int maxSide = Math.max(this.fragment.dotModifyView.getWidth(), this.fragment.dotModifyView.getHeight());
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Size size = this.fragment.scanInfo.getSize();
                int inSampleSize = OpenCvUtils.calculateInSampleSize((int)size.width, (int)size.height, maxSide, maxSide);
                options.inSampleSize = Math.max(2, inSampleSize);
                bitmap = BitmapFactory.decodeFile(this.fragment.scanInfo.getPath(), options);
                // These calls run on the worker thread; postInvalidate queues the redraw on the UI
                // thread.
                this.fragment.previewImageView.setBitmap(bitmap);
                this.fragment.previewImageView.setRotateAngle(this.fragment.scanInfo.getAngle().getValue());
                this.fragment.previewImageView.postInvalidate();
                this.fragment.dotModifyView.setScanInfo(this.fragment.scanInfo);
                // The magnifier samples the same downsampled bitmap for this page.
                this.fragment.zoomView.setSource(this.fragment.scanInfo, bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
