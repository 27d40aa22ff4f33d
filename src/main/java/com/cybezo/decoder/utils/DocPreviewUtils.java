/*
 * Reads an image file's EXIF orientation tag and turns it into degrees of clockwise rotation;
 * files without the tag count as normal.
 */
package com.cybezo.decoder.utils;

import android.support.media.ExifInterface;

import java.io.IOException;

public class DocPreviewUtils {

    /** The clockwise turn in degrees (0, 90, 180 or 270) that the image's EXIF orientation asks for. */
    public static int getImageOrientation(String path) throws IOException {
        // Mirrored and transposed orientations, like a missing tag, give 0.
        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
