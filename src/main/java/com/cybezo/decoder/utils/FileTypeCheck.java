/*
 * Checks a file's kind by its extension. getFileExtension drops the folders and takes what follows
 * the last dot in lower case; the other checks compare that value or look it up in Android's
 * MimeTypeMap.
 */
package com.cybezo.decoder.utils;

import android.webkit.MimeTypeMap;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * File kinds by name extension.
 */
public class FileTypeCheck {
    /**
     * Lower case, so callers pass the result of getFileExtension.
     */
    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "bmp", "webp");

    /** The lower-case extension after the name's last dot; "" when it has none. */
    public static String getFileExtension(String path) {
        // Folders are dropped first, so a dot in a folder name such as "a.b/readme" doesn't count.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // Locale.ROOT keeps the lower-casing the same in every device language, so "photo.JPG"
        // gives "jpg".
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public static boolean isGif(String extension) {
        return "gif".equals(extension);
    }

    /** A still image the image page shows; GIFs are told apart by isGif. */
    public static boolean isImage(String extension) {
        return IMAGE_EXTENSIONS.contains(extension);
    }

    /** The MIME type of the file's extension, or null when none is known. */
    public static String getMimeType(String path) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(path));
    }
}
