/*
 * PDFView calls setPage each time its current page changes.
 */
package com.cybezo.decoder.pdf.navigation;

/**
 * Shows which page the PDF view is on.
 */
public interface ScrollHandle {
    void setPage(int page);
}
