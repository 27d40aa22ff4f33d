package com.cybezo.decoder.imageContainer;

import android.view.View;

/**
 * Forwards a tap on the page's view to the touch listener.
 */
class ImageDecoderFragment$1 implements View.OnClickListener {
    final ImageDecoderFragment fragment;

    ImageDecoderFragment$1(ImageDecoderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (this.fragment.touchPageListener != null) {
            this.fragment.touchPageListener.onTouch(v);
        }
    }
}
