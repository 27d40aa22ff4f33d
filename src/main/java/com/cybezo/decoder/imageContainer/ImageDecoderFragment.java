/*
 * Preview page for a local image file. GIFs are shown in a GifImageView and other image types in a
 * SubsamplingScaleImageView, each created on demand inside the imageContent frame. bindParams
 * stores the parameters and shows the image. onCreateView shows it again when parameters were
 * bound already. Taps and long presses on the shown view go to the inherited touchPageListener.
 * onDestroyView releases both viewers and drops them, so the next onCreateView builds fresh ones.
 */
package com.cybezo.decoder.imageContainer;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.cybezo.decoder.PreviewableFragment;
import com.cybezo.decoder.R;
import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.decoder.gifimageview.GifImageView;
import com.cybezo.decoder.utils.DocPreviewUtils;
import com.cybezo.decoder.utils.FileTypeCheck;

import java.io.File;

public class ImageDecoderFragment extends PreviewableFragment {
    protected SubsamplingScaleImageView imageView;
    protected FrameLayout contentLayout;
    protected GifImageView gifView;


    /**
     * Chooses the viewer by the extension of the uri path, e.g. /a/b.gif goes to showGif. It
     * returns false only when the type is neither GIF nor an image; a viewer failure still returns
     * true but leaves the content not made visible.
     */
    private boolean showImage(PreviewParams params) {
        Log.d(getLogTag(), " =====================================>>>>>>>>>> show image");
        String path = params.getUri().getPath();
        boolean result = true;
        if (FileTypeCheck.isGif(FileTypeCheck.getFileExtension(path))) {
            if (showGif(path))
                setContentVisible(true);
        } else if (FileTypeCheck.isImage(FileTypeCheck.getFileExtension(path))) {
            if (showSubsampledImage(path))
                setContentVisible(true);
        } else
            result = false;
        return result;
    }

    /**
     * Does nothing before onCreateView has set contentLayout.
     */
    public void setContentVisible(boolean visible) {
        if (contentLayout != null)
            contentLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    @Override
    public boolean bindParams(PreviewParams previewParams) {
        // Stores the parameters first, so getTitle and the long-press handler can read them, then
        // reports whether the file type can be shown.
        super.bindParams(previewParams);
        return showImage(previewParams);
    }

    protected boolean showGif(String gifPath) {
        boolean result;
        // The GIF view is created once and reused by later calls until onDestroyView drops it.
        if (gifView == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            gifView = new GifImageView(getActivity());
            gifView.setOnClickListener(new PageClickListener(this));
            contentLayout.addView(gifView, params);
        }
        // Only errors thrown while starting the Glide request are caught here; load failures
        // arrive later through the target.
        try {
            gifView.setGif(gifPath);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    @Override
    public int getPageType() {
        return 0;
    }

    protected boolean showSubsampledImage(String absolutePath) {
        boolean result;
        // A new image view is made when the frame is empty or no view exists yet; otherwise the
        // existing one is reused.
        if (contentLayout.getChildCount() == 0 || imageView == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView = new SubsamplingScaleImageView(getActivity());
            contentLayout.addView(imageView, params);
        } else {
            imageView.buildDrawingCache();
        }
        // Listeners are set on every call, replacing those from earlier calls.
        imageView.setOnClickListener(new PageClickListener(this));
        imageView.setOnLongClickListener(new PageLongClickListener(this));
        try {
            // The orientation is set before the image, so the first render already uses the
            // rotation DocPreviewUtils reports for that path.
            imageView.setOrientation(DocPreviewUtils.getImageOrientation(absolutePath));
            imageView.setImage(ImageSource.uri(Uri.fromFile(new File(absolutePath))));
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    protected String getLogTag() {
        return ImageDecoderFragment.class.toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the XML root are not applied.
        View result = inflater.inflate(R.layout.decoder_layout_image_page, null);
        result.setBackgroundColor(Color.BLACK);
        contentLayout = (FrameLayout) result.findViewById(R.id.imageContent);
        PreviewParams params = getPreviewParams();
        // Covers parameters that were bound before the view existed.
        if (params != null)
            showImage(params);
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (imageView != null) {
            imageView.recycle();
            imageView.destroyDrawingCache();
            imageView = null;
        }
        if (gifView != null) {
            gifView.release();
            gifView = null;
        }

        System.gc();
    }

    /**
     * Forwards a tap on the page's view to the touch listener.
     */
    static class PageClickListener implements View.OnClickListener {
        final ImageDecoderFragment fragment;

        PageClickListener(ImageDecoderFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            if (this.fragment.touchPageListener != null) {
                this.fragment.touchPageListener.onTouch(v);
            }
        }
    }

    /**
     * Forwards a long press together with the page title and uri, so parameters must be bound
     * before the listener fires. It returns false, so the event is not marked consumed.
     */
    static class PageLongClickListener implements View.OnLongClickListener {
        final ImageDecoderFragment fragment;

        PageLongClickListener(ImageDecoderFragment fragment) {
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
}
