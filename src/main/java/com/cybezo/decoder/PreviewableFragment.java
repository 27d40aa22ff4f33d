/*
 * Base fragment for preview pages. bindParams stores the parameters, and getTitle and
 * getPreviewParams read them later. The public listener fields let a host receive page touches and
 * state changes.
 */
package com.cybezo.decoder;

import android.support.v4.app.Fragment;

import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.decoder.listener.OnPreviewStateListener;
import com.cybezo.decoder.listener.OnTouchPageListener;

public abstract class PreviewableFragment extends Fragment implements Previewable {
    public OnPreviewStateListener previewStateListener;
    protected PreviewParams previewParams;
    private volatile boolean ready = false;
    public OnTouchPageListener touchPageListener;

    /**
     * Needs bindParams to have run first, because previewParams starts null.
     */
    public String getTitle() {
        return previewParams.getTitle();
    }

    public void setTouchPageListener(OnTouchPageListener touchListener) {
        this.touchPageListener = touchListener;
    }

    @Override
    public boolean bindParams(PreviewParams previewParams) {
        this.previewParams = previewParams;
        return true;
    }

    /**
     * The default page type is 1; the image page overrides it with 0.
     */
    public int getPageType() {
        return 1;
    }

    public PreviewParams getPreviewParams() {
        return previewParams;
    }
}
