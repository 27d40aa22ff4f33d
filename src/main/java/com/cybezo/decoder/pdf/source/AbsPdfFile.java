/*
 * Reads every page's size once, when a document is set, so page counts and sizes need no further
 * pdfium calls. Each page number passes through getDocumentPage before it reaches pdfium. Numbers
 * out of range map to -1, and getPageSize answers them with a 0x0 size. Rendering needs openPage
 * first, then renderPageBitmap; both wrap any failure in PageRenderingException. close releases
 * the document, and a second close does nothing.
 */
package com.cybezo.decoder.pdf.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.cybezo.decoder.pdf.exception.PageRenderingException;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * An open PDF as the viewer sees it: its pages, their sizes in pixels, and their rendering. Pages
 * are numbered as the viewer shows them; getDocumentPage maps such a number to the document's
 * page, or -1 when there is none.
 */
public class AbsPdfFile {
    protected Context context;
    protected PdfiumCore pdfiumCore;
    protected PdfDocument pdfDocument;
    /**
     * Indexed by document page. It stays empty until a document is set, so the page count is 0
     * before that.
     */
    protected List<Size> pageSizes = new ArrayList<>();

    protected AbsPdfFile(Context context, PdfiumCore pdfiumCore, PdfDocument pdfDocument) {
        this.context = context;
        setDocument(pdfiumCore, pdfDocument);
    }

    /** Takes an opened document and reads its page sizes. */
    protected void setDocument(PdfiumCore pdfiumCore, PdfDocument pdfDocument) {
        this.pdfiumCore = pdfiumCore;
        this.pdfDocument = pdfDocument;
        pageSizes.clear();
        if (pdfDocument != null) {
            for (int i = 0; i < pdfiumCore.getPageCount(pdfDocument); i++) {
                pageSizes.add(pdfiumCore.getPageSize(pdfDocument, i));
            }
        }
    }

    public int getPageCount() {
        return pageSizes.size();
    }

    protected int getDocumentPage(int page) {
        // For example, with 3 pages, 2 stays 2 while 3 and -1 give -1.
        return page >= 0 && page < getPageCount() ? page : -1;
    }

    public Size getPageSize(int page) {
        int i = getDocumentPage(page);
        // PDFView lays out a 0x0 page with height 0.
        return i < 0 ? new Size(0, 0) : pageSizes.get(i);
    }

    /** The page's thumbnail rectangle at thumbHeight, keeping the page's aspect ratio. */
    public Rect getPageThumbRect(int page, int thumbHeight) {
        Size size = getPageSize(page);
        // Width follows the aspect ratio: a 612x792 page at thumbHeight 200 gives 612*200/792,
        // which integer division takes to 154. A height of 0 gives a width of 0 instead of
        // dividing by zero.
        int width = size.getHeight() == 0 ? 0 : size.getWidth() * thumbHeight / size.getHeight();
        return new Rect(0, 0, width, thumbHeight);
    }

    public boolean openPage(int page) throws PageRenderingException {
        try {
            // Returns true or throws, never false; a number that getDocumentPage rejects reaches
            // pdfium as -1.
            pdfiumCore.openPage(pdfDocument, getDocumentPage(page));
            return true;
        } catch (Exception e) {
            throw new PageRenderingException(page, e);
        }
    }

    /** Renders the whole page into the whole bitmap; the page must have been opened. */
    public void renderPageBitmap(Bitmap bitmap, int page, boolean annotationRendering) throws PageRenderingException {
        try {
            // Draws from (0,0) at the bitmap's full size, so the page is stretched to the bitmap's
            // aspect ratio.
            pdfiumCore.renderPageBitmap(pdfDocument, bitmap, getDocumentPage(page), 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), annotationRendering);
        } catch (Exception e) {
            throw new PageRenderingException(page, e);
        }
    }

    public List<PdfDocument.Link> getPageLinks(int page) {
        // Not wrapped, so failures here pass straight to the caller.
        return pdfiumCore.getPageLinks(pdfDocument, getDocumentPage(page));
    }

    public void close() {
        if (pdfDocument != null) {
            pdfiumCore.closeDocument(pdfDocument);
            // Cleared so that a second close skips pdfium.
            pdfDocument = null;
        }
    }
}
