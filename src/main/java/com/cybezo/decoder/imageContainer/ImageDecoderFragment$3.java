package com.cybezo.decoder.imageContainer;

import android.view.View;

/**
 * Forwards a long click with the page title and URI; returning false leaves the event unconsumed.
 */
class ImageDecoderFragment$3 implements View.OnLongClickListener {
    final ImageDecoderFragment fragment;

    ImageDecoderFragment$3(ImageDecoderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View v) {
        if (this.fragment.touchPageListener != null) {
            this.fragment.touchPageListener.onLongPress(v, this.fragment.getTitle(), this.fragment.getPreviewParams().getUri());
        }
        return false;
    }
}
