/*
 * Media page that plays audio or video in an EegeioVideoView. A CybezoMediaController bar is
 * stacked over it, with a cover image in between when the media type is "audio". Parameters and
 * media type come from the arguments, or from saved state when there are none, and
 * onSaveInstanceState writes them back. onPause saves the play position and duration to the
 * activity's preferences under keys suffixed with the cache key, and restorePlayback reads them
 * once the activity is created. Autoplay holds only for a fresh creation and is switched off at
 * the first pause.
 */
package com.cybezo.decoder.mediaContainer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cybezo.decoder.R;
import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.decoder.mediaContainer.media.EegeioVideoView;
import com.cybezo.decoder.mediaContainer.media.CybezoMediaController;
import com.cybezo.decoder.utils.UIHelper;

public class MediaFragment extends Fragment {
    private PreviewParams previewParams;
    CybezoMediaController mediaController;
    EegeioVideoView videoView;
    private FrameLayout rootLayout;
    private String cacheKey;
    private ImageView audioCover;
    /**
     * Width-to-height ratio of the audio cover; on a screen 1080 pixels wide the cover is
     * (int)(1080 / 1.777…) = 607 pixels tall.
     */
    private double aspectRatio = 16d / 9;
    private String mediaType;
    /**
     * Set true in onCreate only when there is no saved state; onPause clears it.
     */
    private boolean autoPlay = false;

    public static String getSimpleClassName() {
        return MediaFragment.class.getSimpleName();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        restorePlayback();
    }

    /**
     * Needs onCreate and onCreateView to have run, since it reads cacheKey, mediaType,
     * previewParams and videoView.
     */
    private void restorePlayback() {
        Log.d(getSimpleClassName(), " =====================================>>>>>>>>>> show media");
        // position and duration are stored per cache key when the fragment pauses
        SharedPreferences playbackInfo = getActivity().getPreferences(Context.MODE_PRIVATE);
        // Keys are a fixed prefix plus the cache key, e.g. cache key k1 gives currPositionk1, so
        // each item keeps its own position; a missing key reads as 0.
        int currPosition = playbackInfo.getInt("currPosition" + cacheKey, 0);
        // A position of 0 means nothing was saved, so no seek is requested.
        if (currPosition != 0)
            videoView.setSeekWhenDestroy(currPosition);
        int duration = playbackInfo.getInt("duration" + cacheKey, 0);
        videoView.setDuration(duration);
        videoView.setAutoPlay(autoPlay);
        // https uris are played by uri and file uris by their path; any other scheme sets no
        // source.
        if (previewParams.getUri().getScheme().equals("https"))
            videoView.setVideoUri(previewParams.getUri(), mediaType);
        if (previewParams.getUri().getScheme().equals("file")) {
            videoView.setVideoPath(previewParams.getUri().getPath(), mediaType);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the cover height from the new screen width, so after rotation the cover keeps
        // its 16:9 box.
        if (mediaType.equals("audio")) {
            DisplayMetrics dm = UIHelper.getDisplayMetrics(getActivity());
            int audioViewHeight = (int) (dm.widthPixels / aspectRatio);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, audioViewHeight);
            layoutParams.gravity = Gravity.CENTER;
            audioCover.setLayoutParams(layoutParams);
            audioCover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            audioCover.invalidate();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments take precedence; saved state is read only when there are no arguments.
        Bundle bundle = getArguments();
        if (bundle != null) {
            previewParams = bundle.getParcelable("preview_params");
            mediaType = bundle.getString("media_type");
        } else {
            previewParams = savedInstanceState.getParcelable("preview_params");
            mediaType = savedInstanceState.getString("media_type");
        }
        // A null saved state means a first creation rather than a recreation, which turns autoplay
        // on.
        if (savedInstanceState == null) {
            autoPlay = true;
        }

        cacheKey = previewParams.getCacheKey();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are stacked in the order added: video, then the audio cover, then the control bar
        // on top, so the bar receives taps.
        videoView = new EegeioVideoView(getActivity());
        rootLayout = new FrameLayout(getActivity());
        rootLayout.setBackgroundColor(Color.BLACK);
        // Inflated with no parent; the bar gets full-size layout params when it is added below.
        View controlbar = LayoutInflater.from(getActivity()).inflate(R.layout.controlbar_layout, null);
        mediaController = new CybezoMediaController(getActivity(), controlbar, previewParams.getTitle());
        videoView.setMediaController(mediaController);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        rootLayout.addView(videoView, layoutParams);

        if (mediaType.equals("audio")) {
            DisplayMetrics dm = UIHelper.getDisplayMetrics(getActivity());
            int audioViewHeight = (int) (dm.widthPixels / aspectRatio);
            audioCover = new ImageView(getActivity());
            FrameLayout.LayoutParams coverparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, audioViewHeight);
            coverparams.gravity = Gravity.CENTER;
            audioCover.setLayoutParams(coverparams);
            audioCover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            audioCover.setImageResource(R.drawable.decoder_vector_audio);
            audioCover.setBackgroundResource(R.color.decoder_brown_preview_bg);
            rootLayout.addView(audioCover, coverparams);
        }

        FrameLayout.LayoutParams barLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(controlbar, barLayoutParams);

        controlbar.setOnClickListener(new ControlBarClickListener(this));

        return rootLayout;
    }

    @Override
    public void onDestroy() {
        // The player is released before the base class runs onDestroy.
        videoView.releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Turning autoplay off here makes each later onResume pause instead of resume.
        autoPlay = false;
        videoView.setAutoPlay(autoPlay);
        videoView.pausePlayback();
        if (videoView != null) {
            // Position and duration are saved at every pause, so restorePlayback can seek back
            // after recreation; commit writes synchronously.
            SharedPreferences playbackInfo = getActivity().getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = playbackInfo.edit();
            editor.putInt("currPosition" + cacheKey, videoView.getCurrentPosition());
            editor.commit();
            editor.putInt("duration" + cacheKey, videoView.getDuration());
            editor.commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only while autoplay is still on, which is true only before the first pause of a
        // fresh creation.
        if (videoView != null) {
            if (autoPlay)
                videoView.resumePlayback();
            else
                videoView.pausePlayback();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can rebuild the page after recreation when it has no arguments.
        outState.putParcelable("preview_params", previewParams);
        outState.putString("media_type", mediaType);

    }

    /**
     * A tap on the control bar's free area shows its top and bottom bars, or hides them.
     */
    static class ControlBarClickListener implements View.OnClickListener {
        final MediaFragment fragment;

        ControlBarClickListener(MediaFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            this.fragment.mediaController.setBarsShown(!this.fragment.mediaController.isBarsShown());
        }
    }
}
