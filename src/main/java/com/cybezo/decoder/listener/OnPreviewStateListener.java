package com.cybezo.decoder.listener;

/**
 * Hears a preview page's state; no page reports any yet.
 */
public interface OnPreviewStateListener {
}
