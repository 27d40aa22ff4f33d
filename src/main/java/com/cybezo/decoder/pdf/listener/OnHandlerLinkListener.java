/*
 * Passed to DefaultLinkHandler; VerticalPDFFragment opens uris elsewhere and jumps to pages.
 */
package com.cybezo.decoder.pdf.listener;

/**
 * Acts on a tapped link: one that leads to a uri, or to a page of the document.
 */
public interface OnHandlerLinkListener {
    void onLinkUri(String uri);

    void onLinkPage(int page);
}
