/*
 * Glide target that puts a loaded GIF into an ImageView and restarts it from its first frame, with
 * the loop count applied before the drawable is shown.
 */
package com.cybezo.decoder.gifimageview;

import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

class GifDrawableImageViewTarget extends ImageViewTarget<GifDrawable> {
    /**
     * Loop count given to each drawable; the one-argument constructor passes 0.
     */
    private int loopCount;

    public GifDrawableImageViewTarget(ImageView view) {
        this(view, 0);
    }

    public GifDrawableImageViewTarget(ImageView view, int loopCount) {
        super(view);
        this.loopCount = loopCount;
    }

    @Override
    protected void setResource(GifDrawable resource) {
        // A null resource is ignored, so the view keeps its current drawable.
        if (resource!=null){
            this.view.setImageDrawable(resource);
            resource.startFromFirstFrame();
        }
    }

    @Override
    public void onResourceReady(GifDrawable resource, Transition<? super GifDrawable> transition) {
        // a non-positive loop count means loop forever
        resource.setLoopCount(loopCount > 0 ? loopCount : GifDrawable.LOOP_FOREVER);
        // Runs after setLoopCount, so the count is already set when the base class calls
        // setResource and playback starts.
        super.onResourceReady(resource, transition);
    }
}
