// Stand-in for pdfium-android (com.github.barteksc:pdfium-android, whose native libraries are
// Android-only): a page size in pixels. Members the project calls only.
package com.shockwave.pdfium.util;

public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
