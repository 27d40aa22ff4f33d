/*
 * Carries the pdfium link whose bounds held the tap, from PDFView to a LinkHandler.
 */
package com.cybezo.decoder.pdf.link;

import com.shockwave.pdfium.PdfDocument;

/**
 * A tap on a link of a PDF page.
 */
public class LinkTapEvent {
    private final PdfDocument.Link link;

    public LinkTapEvent(PdfDocument.Link link) {
        this.link = link;
    }

    public PdfDocument.Link getLink() {
        return link;
    }
}
