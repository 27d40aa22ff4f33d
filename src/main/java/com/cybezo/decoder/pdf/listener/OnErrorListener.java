/*
 * VerticalPDFFragment calls it when bindParams cannot open the file.
 */
package com.cybezo.decoder.pdf.listener;

/**
 * Hears that the document could not be opened.
 */
public interface OnErrorListener {
    void onError(Throwable t);
}
