/*
 * ImageView that loads a GIF through Glide from a path or URL with memory and disk caching off,
 * and clears that request on release. Every constructor runs init, so the single Glide target
 * exists before setGif or release is called.
 */
package com.cybezo.decoder.gifimageview;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class GifImageView extends AppCompatImageView {

    /**
     * One target is reused for every load, and Glide replaces the previous request held on it.
     */
    private GifDrawableImageViewTarget imageTarget;

    public GifImageView(Context context) {
        super(context);
        init();
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        setScaleType(ScaleType.CENTER_INSIDE);
        imageTarget = new GifDrawableImageViewTarget(this);
    }

    public void release() {
        try{
            // Clearing is skipped when the hosting Activity is already destroyed, because
            // Glide.with rejects destroyed activities; any other exception is only logged.
            if (!(getContext() instanceof Activity)||!((Activity) getContext()).isDestroyed())
                Glide.with(getContext()).clear(imageTarget);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setGif(String fileUrl) {
        // With both caches disabled, each call decodes the file again.
        RequestOptions options = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        Glide.with(getContext())
                .asGif()
                .load(fileUrl)
                .apply(options)
                .into(imageTarget);
    }
}
