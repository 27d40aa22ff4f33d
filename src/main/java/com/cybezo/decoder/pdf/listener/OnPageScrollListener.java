/*
 * Told on every scroll step, even when the page stays the same.
 */
package com.cybezo.decoder.pdf.listener;

/**
 * Hears the document scroll, with the page shown.
 */
public interface OnPageScrollListener {
    void onPageScrolled(int page);
}
