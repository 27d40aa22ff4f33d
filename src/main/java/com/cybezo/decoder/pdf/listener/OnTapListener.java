/*
 * Returning false lets the tap go on to links, then to the click listener.
 */
package com.cybezo.decoder.pdf.listener;

import android.view.MotionEvent;

/**
 * Hears a single tap on the document; true takes it.
 */
public interface OnTapListener {
    boolean onTap(MotionEvent e);
}
