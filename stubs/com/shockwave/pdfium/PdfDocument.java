// Stand-in for pdfium-android (com.github.barteksc:pdfium-android, whose native libraries are
// Android-only): an open document, held as an Apache PDFBox document. Members the project calls
// only.
package com.shockwave.pdfium;

import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.util.HashSet;
import java.util.Set;

public class PdfDocument {
    final PDDocument document;
    final ParcelFileDescriptor fileDescriptor;
    final Set<Integer> openedPages = new HashSet<>();

    PdfDocument(PDDocument document, ParcelFileDescriptor fileDescriptor) {
        this.document = document;
        this.fileDescriptor = fileDescriptor;
    }

    /** True once the page has been opened with PdfiumCore.openPage. */
    public boolean hasPage(int index) {
        return openedPages.contains(index);
    }

    /**
     * A link on a page: bounds in the page's pixels (as PdfiumCore.getPageSize gives them, from the
     * top left corner), and either a uri or the index of the page it leads to.
     */
    public static class Link {
        private final RectF bounds;
        private final Integer destPageIdx;
        private final String uri;

        public Link(RectF bounds, Integer destPageIdx, String uri) {
            this.bounds = bounds;
            this.destPageIdx = destPageIdx;
            this.uri = uri;
        }

        public RectF getBounds() {
            return bounds;
        }

        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        public String getUri() {
            return uri;
        }
    }
}
