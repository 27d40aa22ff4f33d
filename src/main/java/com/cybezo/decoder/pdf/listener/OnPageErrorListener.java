/*
 * Told on the UI thread of a page whose render failed.
 */
package com.cybezo.decoder.pdf.listener;

/**
 * Hears that a page could not be rendered.
 */
public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
