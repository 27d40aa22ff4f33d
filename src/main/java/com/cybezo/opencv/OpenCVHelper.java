/*
 * Gives callers one static method that loads OpenCV's native library locally.
 */
package com.cybezo.opencv;

import org.opencv.android.OpenCVLoader;

public class OpenCVHelper {

    /** Loads OpenCV's native library the way an app does; loading it again does nothing. */
    public static void init() {
        OpenCVLoader.initLocal();
    }
}
