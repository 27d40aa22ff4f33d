/*
 * Contract for the host activity: the scan screens cast getActivity() to it for the shared
 * ScanDataManager and report PDF progress through it.
 */
package com.cybezo.cv;

/**
 * Implemented by the activity that hosts the scan screens: it holds the pages and hears how the
 * scan ends.
 */
public interface ScanDataInterface {
    ScanDataManager getScanDataManager();

    /** The PDF of all pages is written at path. */
    void onSuccess(String path);

    /**
     * success is false and savePath null when writing failed; EditFragment calls this before
     * onSuccess or onError.
     */
    void onScanFinished(boolean success, String savePath);

    void onError(Exception e);

    /** A page's file was written at savePath. */
    void onItemChanged(String savePath);
}
