/*
 * Abstract page model exposing a page's index and its bitmap through read-only getters.
 */
package com.cybezo.decoder.pdf.horizontal.model;

import android.graphics.Bitmap;

public abstract class AbsPDFPage {

    private int pageIndex;

    private Bitmap bitmap;

    public int getPageIndex() {
        return pageIndex;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

}
