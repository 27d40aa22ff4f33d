/*
 * Told when the page at the view's middle differs from before.
 */
package com.cybezo.decoder.pdf.listener;

/**
 * Hears the page shown change.
 */
public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
