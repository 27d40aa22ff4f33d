/*
 * Edit screen over the shared ScanDataManager's pages. A ViewPager builds one preview fragment per
 * page, and the pages array tracks the instantiated ones so that actions can refresh the one
 * shown. The actions change the current ScanInfo in place or remove it; complete starts a Worker
 * that writes each page to a JPEG with writePage, adds it to a PDFBox document with addPage, and
 * saves the PDF. onPdfWritten brings the result back to the main thread. pdfWorker marks a write
 * in progress and is cleared only there.
 */
package com.cybezo.cv.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.cv.DocumentScan;
import com.cybezo.cv.ResType;
import com.cybezo.cv.ScanDataInterface;
import com.cybezo.cv.ScanDataManager;
import com.cybezo.cv.model.ScanInfo;
import com.cybezo.cv.tools.FileUtils;
import com.cybezo.cv.work.Worker;
import com.cybezo.opencv.OpenCvUtils;
import com.cybezo.scan.R;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The edit screen: the pages side by side, each in an ImagePreviewFragment, with the actions on
 * the page shown (crop, optimize, restore, rotate, delete) and complete, which writes all pages,
 * cut out, enhanced and turned as set, into one PDF in the scan folder.
 */
public class EditFragment extends BaseScanFragment {
    private ScanDataManager dataManager;
    private ScanDataInterface dataInterface;
    private ViewPager pager;
    private TextView generatingView;
    /**
     * The preview fragments the pager holds right now, keyed by position, filled in
     * instantiateItem and emptied in destroyItem. A position that is not instantiated gives null,
     * hence the null checks before each refresh.
     */
    private final SparseArray<ImagePreviewFragment> pages = new SparseArray<>();
    /**
     * Non-null from the start of a PDF write until its result is handled on the main thread, so a
     * second complete tap in between does nothing.
     */
    private Worker pdfWorker;

    /**
     * INDEX is the page position shown first.
     */
    public static Fragment newInstance(int index) {
        Fragment fragment = new EditFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("INDEX", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement ScanDataInterface, or this cast throws
        // ClassCastException.
        dataInterface = (ScanDataInterface) getActivity();
        dataManager = dataInterface.getScanDataManager();
    }

    /** Back returns to the capture screen, as delete of the last page does. */
    @Override
    public boolean onBackPressed() {
        dataManager.showScanFragment();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_edit, container, false);
        generatingView = (TextView) root.findViewById(R.id.generating);
        generatingView.setText(dataManager.getResId(ResType.string_generating));
        pager = (ViewPager) root.findViewById(R.id.edit_pager);
        // Page count and content come from dataManager at each call, so the pager follows the
        // manager's current list.
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return ImagePreviewFragment.newInstance(dataManager.getScanInfo(position));
            }

            @Override
            public int getCount() {
                return dataManager.getCount();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImagePreviewFragment page = (ImagePreviewFragment) super.instantiateItem(container, position);
                pages.put(position, page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                pages.remove(position);
                super.destroyItem(container, position, object);
            }

            // POSITION_NONE makes every page count as changed on notifyDataSetChanged, so after a
            // delete all pages are rebuilt from the manager; otherwise the removed page's fragment
            // could stay at its old position.
            @Override
            public int getItemPosition(Object object) {
                return PagerAdapter.POSITION_NONE;
            }
        });
        // Jumps to the start page without the scroll animation.
        pager.setCurrentItem(getArguments().getInt("INDEX"), false);

        action(root, R.id.crop, ResType.string_crop, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataManager.showDotModify(currentPage());
            }
        });
        action(root, R.id.optimize, ResType.string_optimize, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set on the shared ScanInfo first, and only then is the shown preview
                // given that ScanInfo again to redraw.
                currentPage().setEnhance(true);
                reloadCurrentPage();
            }
        });
        action(root, R.id.restore, ResType.string_restore, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanInfo page = currentPage();
                page.setEnhance(false);
                // Restore clears enhancement and sets fallBack on the same ScanInfo before the
                // reload.
                page.setFallBack(true);
                reloadCurrentPage();
            }
        });
        action(root, R.id.rotate, ResType.string_rotate, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanInfo page = currentPage();
                // The new angle is stored in the ScanInfo even when no preview is instantiated, so
                // it shows when the page is next built and is applied by writePage.
                page.setAngle(page.getAngle().next());
                ImagePreviewFragment shown = pages.get(pager.getCurrentItem());
                if (shown != null) {
                    shown.updateScanInfo(page);
                }
            }
        });
        action(root, R.id.delete, ResType.string_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the last page is removed the screen returns to capture; otherwise the
                // adapter rebuilds its pages and the pager shows whatever now sits at that
                // position.
                dataManager.removeScanInfo(pager.getCurrentItem());
                if (dataManager.getCount() == 0) {
                    dataManager.showScanFragment();
                } else {
                    pager.getAdapter().notifyDataSetChanged();
                }
            }
        });
        action(root, R.id.complete, ResType.string_edit_over, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writePdf();
            }
        });
        return root;
    }

    /**
     * Each action is a TextView whose label comes from getResId, so a host's replacement text
     * applies to it as well.
     */
    private void action(View root, int id, ResType text, View.OnClickListener listener) {
        TextView view = (TextView) root.findViewById(id);
        view.setText(dataManager.getResId(text));
        view.setOnClickListener(listener);
    }

    private ScanInfo currentPage() {
        return dataManager.getScanInfo(pager.getCurrentItem());
    }

    /**
     * Does nothing when the current position has no instantiated preview.
     */
    private void reloadCurrentPage() {
        ImagePreviewFragment shown = pages.get(pager.getCurrentItem());
        if (shown != null) {
            shown.setScanInfo(currentPage());
        }
    }

    /**
     * Writes the PDF off the UI thread while string_generating shows; the activity hears each page
     * file (onItemChanged), then the end (onScanFinished, and onSuccess or onError).
     */
    private void writePdf() {
        if (pdfWorker != null) {
            return;
        }
        generatingView.setVisibility(View.VISIBLE);
        // The list is copied on the main thread, so pages deleted while writing do not change
        // which pages are written; the ScanInfo objects themselves stay shared.
        final List<ScanInfo> scanInfos = new ArrayList<>(dataManager.getScanInfos());
        // The name is the string_pdf_name text, an underscore, the current milliseconds and
        // ".pdf", placed in DocumentScan.cacheDir.
        final File pdfFile = new File(DocumentScan.cacheDir, getString(dataManager.getResId(ResType.string_pdf_name))
                + "_" + System.currentTimeMillis() + ".pdf");
        // The temp directory is resolved here on the main thread while the activity is attached,
        // not inside the worker.
        final File tempDir = FileUtils.getTempDir(getActivity());
        pdfWorker = new Worker() {
            @Override
            public void doWork() {
                Exception error = null;
                // try-with-resources closes the document on success and on failure. An exception
                // on any page stops the loop before save and is kept for the report.
                try (PDDocument document = new PDDocument()) {
                    for (int i = 0; i < scanInfos.size(); i++) {
                        // Page files are named by position, page_0.jpg, page_1.jpg and so on, so
                        // each write replaces the files of the previous one.
                        File pageFile = writePage(scanInfos.get(i), new File(tempDir, "page_" + i + ".jpg"));
                        // Called on the worker thread, once per page and before that page is added
                        // to the PDF.
                        dataInterface.onItemChanged(pageFile.getPath());
                        addPage(document, pageFile);
                    }
                    document.save(pdfFile);
                } catch (Exception e) {
                    error = e;
                }
                // Always reached, with error null on success, so the main thread always gets to
                // clear pdfWorker.
                onPdfWritten(pdfFile.getPath(), error);
            }
        };
        pdfWorker.start();
    }

    /** The page cut out, enhanced and turned as set, saved as a JPEG in file. */
    private static File writePage(ScanInfo scanInfo, File file) throws Exception {
        // imread gives an empty Mat for a missing or unreadable file, and the exception thrown
        // then ends the whole PDF write.
        Mat photo = Imgcodecs.imread(scanInfo.getPath());
        if (photo.empty()) {
            throw new IllegalStateException("can not read " + scanInfo.getPath());
        }
        Mat page = OpenCvUtils.correctPerspective(photo, scanInfo);
        // 90 turns the page clockwise and 180 turns it half round; any other non-zero angle, such
        // as 270, turns it counterclockwise. The result is written back into the same Mat.
        int angle = scanInfo.getAngle().getValue();
        if (angle != 0) {
            Core.rotate(page, page, angle == 90 ? Core.ROTATE_90_CLOCKWISE
                    : angle == 180 ? Core.ROTATE_180 : Core.ROTATE_90_COUNTERCLOCKWISE);
        }
        // Both Mats are released before the write result is checked, so a failed write does not
        // skip the release.
        boolean written = Imgcodecs.imwrite(file.getPath(), page);
        page.release();
        photo.release();
        if (!written) {
            throw new IllegalStateException("can not write " + file);
        }
        return file;
    }

    /** A PDF page of the image's size in points, the image filling it. */
    private static void addPage(PDDocument document, File imageFile) throws Exception {
        PDImageXObject image;
        // The stream is closed once PDFBox has read the JPEG, before the page is drawn.
        try (InputStream in = new FileInputStream(imageFile)) {
            image = JPEGFactory.createFromStream(document, in);
        }
        // One pixel becomes one point, so a 1200x1600 JPEG gives a 1200x1600 pt page.
        PDPage page = new PDPage(new PDRectangle(image.getWidth(), image.getHeight()));
        document.addPage(page);
        PDPageContentStream content = new PDPageContentStream(document, page);
        content.drawImage(image, 0, 0, image.getWidth(), image.getHeight());
        // Closing finishes the page's content stream; it must happen before the document is saved.
        content.close();
    }

    private void onPdfWritten(final String path, final Exception error) {
        // Posted to the main looper because the views and the host's callbacks are touched here,
        // while doWork runs on the worker thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Cleared before the isAdded check, so a result that arrives after the fragment
                // left still allows a later write; the host hears nothing in that case.
                pdfWorker = null;
                if (!isAdded()) {
                    return;
                }
                generatingView.setVisibility(View.GONE);
                dataInterface.onScanFinished(error == null, error == null ? path : null);
                if (error == null) {
                    dataInterface.onSuccess(path);
                } else {
                    dataInterface.onError(error);
                }
            }
        });
    }
}
