/*
 * Manages a scratch folder under the app cache. getTempDir returns the folder, creating it when
 * absent, and clearDir empties a folder recursively.
 */
package com.cybezo.cv.tools;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /** The scan library's scratch folder in the app cache, made when missing. */
    public static File getTempDir(Context context) {
        File dir = new File(context.getCacheDir(), "scan_temp");
        dir.mkdirs();
        return dir;
    }

    /** Deletes everything inside dir, keeping dir itself. */
    public static void clearDir(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null when dir is missing or is not a directory, and nothing happens
        // then.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Subfolders are emptied first, because File.delete fails on a directory that is
                // not empty.
                clearDir(file);
            }
            file.delete();
        }
    }
}
