package com.cybezo.decoder.mediaContainer;

import android.view.View;

/**
 * A tap on the control bar's free area shows its top and bottom bars, or hides them.
 */
class MediaFragment$1 implements View.OnClickListener {
    final MediaFragment fragment;

    MediaFragment$1(MediaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.mediaController.setBarsShown(!this.fragment.mediaController.isBarsShown());
    }
}
