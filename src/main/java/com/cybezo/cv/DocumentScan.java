package com.cybezo.cv;

import android.content.Context;

import com.cybezo.cv.tools.Debug;
import com.cybezo.opencv.OpenCVHelper;

/**
 * Static configuration shared by the scan screens; call one of the init overloads before opening
 * them, since the fields are read directly elsewhere.
 */
public class DocumentScan {

    public static String cacheDir;
    public static int maxPages = 10;
    public static ResReplacement resReplacement;

    /**
     * @param context Context
     * @param cacheDir Tmp dir
     */
    public static void init(Context context, String cacheDir) {
        // Defaults to at most 10 captured pages and no resource replacement.
        init(context, cacheDir, 10);
    }

    /**
     *
     * @param context Context
     * @param cacheDir Tmp dir
     * @param maxPages Max Capture pages
     */
    public static void init(Context context, String cacheDir, int maxPages) {
        init(context, cacheDir, maxPages, null);
    }

    /**
     *
     * @param context Context
     * @param cacheDir Tmp dir
     * @param maxPages Max Capture Pages
     * @param resReplacement Custom Resource
     */
    public static void init(Context context, String cacheDir, int maxPages, ResReplacement resReplacement) {
        // OpenCV is initialised before the settings are stored, so each init call runs it again.
        OpenCVHelper.init();
        DocumentScan.cacheDir = cacheDir;
        DocumentScan.maxPages = maxPages;
        // Null is allowed; ScanDataManager.getResId then uses the library's own resources.
        DocumentScan.resReplacement = resReplacement;
    }

    public static void setDebug(boolean debug) {
        Debug.setEnabled(debug);
    }

}
