/*
 * Page model that adds a bounds rectangle and a float size to the base page's index and bitmap.
 */
package com.cybezo.decoder.pdf.horizontal.model;

import android.graphics.RectF;

import com.shockwave.pdfium.util.SizeF;

public class PartialPDFPage extends AbsPDFPage {

    private RectF bounds;

    private SizeF size;

    public RectF getBounds() {
        return bounds;
    }

    public SizeF getSize() {
        return size;
    }
}
