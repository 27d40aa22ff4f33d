// Stand-in for pdfium-android (com.github.barteksc:pdfium-android, whose native libraries are
// Android-only): a size with float sides. Members the project calls only.
package com.shockwave.pdfium.util;

public class SizeF {
    private final float width;
    private final float height;

    public SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
