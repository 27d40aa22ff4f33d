/*
 * nbPages is the page count when the first page bitmap arrived.
 */
package com.cybezo.decoder.pdf.listener;

/**
 * Hears that the document's pages were first rendered.
 */
public interface OnRenderListener {
    void onRendered(int nbPages);
}
