/*
 * Starts with no document, and so with no pages, until createDocument opens the file read-only
 * through pdfium and sets the result as its document. Its extra renderPageBitmap renders a page
 * into a new ARGB_8888 bitmap sized to the given bounds.
 */
package com.cybezo.decoder.pdf.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.ParcelFileDescriptor;

import com.cybezo.decoder.pdf.exception.PageRenderingException;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.IOException;

/**
 * A PDF file on disk; createDocument opens it.
 */
public class FileSource extends AbsPdfFile {
    private final File file;

    public FileSource(Context context, File file) {
        super(context, null, null);
        this.file = file;
    }

    public PdfDocument createDocument(PdfiumCore core, String password) throws IOException {
        // ParcelFileDescriptor.open throws FileNotFoundException, an IOException, when the file
        // can't be opened; page sizes are read only once this succeeds.
        PdfDocument document = core.newDocument(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), password);
        setDocument(core, document);
        return document;
    }

    /** The page rendered into a new bitmap of the bounds' size. */
    public Bitmap renderPageBitmap(int page, Rect bounds, boolean annotationRendering) throws PageRenderingException {
        // Only the size of the bounds is used, not their position; a zero size makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        openPage(page);
        renderPageBitmap(bitmap, page, annotationRendering);
        return bitmap;
    }
}
