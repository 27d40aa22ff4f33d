/*
 * PDFView.load notifies it after laying out the loaded file's pages.
 */
package com.cybezo.decoder.pdf.listener;

import com.cybezo.decoder.pdf.source.AbsPdfFile;

/**
 * Hears that the document is open and laid out.
 */
public interface OnLoadCompleteListener {
    void onLoadComplete(AbsPdfFile pdfFile);
}
