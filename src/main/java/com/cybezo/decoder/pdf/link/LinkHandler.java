/*
 * PDFView calls it with the first link found under a tap.
 */
package com.cybezo.decoder.pdf.link;

/**
 * Acts on a tap on a link of a PDF page.
 */
public interface LinkHandler {
    void handleLinkTap(LinkTapEvent event);
}
