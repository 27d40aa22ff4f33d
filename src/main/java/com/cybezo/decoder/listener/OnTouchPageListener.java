/*
 * Callbacks from a preview page to its host: a plain touch, a long press carrying the file's name
 * and uri, and a query for whether the controls are visible.
 */
package com.cybezo.decoder.listener;

import android.net.Uri;
import android.view.View;

/**
 * Hears touches on a preview page, so that the host can show or hide its controls.
 */
public interface OnTouchPageListener {
    void onTouch(View view);

    /** A long press on the page showing the file name at uri. */
    void onLongPress(View view, String name, Uri uri);

    boolean isControlsVisible();
}
