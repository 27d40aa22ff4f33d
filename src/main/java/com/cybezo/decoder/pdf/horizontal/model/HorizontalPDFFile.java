package com.cybezo.decoder.pdf.horizontal.model;

import com.cybezo.decoder.pdf.source.AbsPdfFile;
import com.shockwave.pdfium.util.Size;
import com.shockwave.pdfium.util.SizeF;

import java.util.List;

/**
 * Keeps per-page size lists. Each getter first maps the page through getDocumentPage, and a
 * negative result yields an empty size instead of an exception.
 */
public class HorizontalPDFFile extends AbsPdfFile {

    private List<SizeF> originalSizes;
    private List<SizeF> displaySizes;
    private List<SizeF> customSizes;

    protected HorizontalPDFFile() {
        super(null, null, null);
    }

    /**
     * Display size times scale, for example 600x800 at scale 1.5 gives 900x1200.
     */
    public SizeF getScaledSize(int pageIndex, float scale) {
        int i = getDocumentPage(pageIndex);
        return i < 0 ? new SizeF(0, 0) :
                new SizeF(displaySizes.get(i).getWidth() * scale, displaySizes.get(i).getHeight() * scale);
    }

    /**
     * Ignored when the page does not map to a document page, so a bad index leaves customSizes
     * unchanged.
     */
    public void setCustomSize(int page, float width, float height) {
        int i = getDocumentPage(page);
        if (i >= 0) {
            customSizes.set(i, new SizeF(width, height));
        }
    }

    /**
     * Returns a new SizeF, so callers cannot change the stored entry through it.
     */
    public SizeF getOriginalSize(int pageIndex) {
        int i = getDocumentPage(pageIndex);
        return i < 0 ? new SizeF(0, 0) :
                new SizeF(originalSizes.get(i).getWidth(), originalSizes.get(i).getHeight());
    }

    /**
     * Get the display size stored for the given page
     *
     * @param pageIndex page number for which we want the size
     * @return display size for the given page, or an empty size if the page is invalid
     */
    public SizeF getDisplaySize(int pageIndex) {
        int i = getDocumentPage(pageIndex);
        return i < 0 ? new SizeF(0, 0) : displaySizes.get(i);
    }

    /**
     * Get the page size stored for the given page
     *
     * @param pageIndex page number for which we want the size
     * @return page size for the given page, or an empty size if the page is invalid
     */
    @Override
    public Size getPageSize(int pageIndex) {
        int i = getDocumentPage(pageIndex);
        return i < 0 ? new Size(0, 0) : pageSizes.get(i);
    }

    /**
     * Get the custom  size stored for the given page
     *
     * @param pageIndex page number for which we want the size
     * @return page size for the given page.
     */
    public SizeF getCustomSize(int pageIndex) {
        int i = getDocumentPage(pageIndex);
        return i < 0 ? new SizeF(0, 0) : customSizes.get(i);
    }
}
