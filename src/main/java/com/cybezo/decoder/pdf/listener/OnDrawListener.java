package com.cybezo.decoder.pdf.listener;

/**
 * Draws over the pages; no view calls one yet.
 */
public interface OnDrawListener {
}
