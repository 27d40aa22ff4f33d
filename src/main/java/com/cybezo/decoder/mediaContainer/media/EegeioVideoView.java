/*
 * Keeps one MediaPlayer at a time. Each open releases the previous player, builds a new one and
 * prepares it asynchronously. Until onPrepared sets prepared, play and seek requests are only
 * recorded in autoPlay and seekWhenPrepared and are carried out there; position queries return the
 * stored seek meanwhile. Every change of state calls the controller's update so the bar stays in
 * step. The surface callbacks attach and detach the video display as the surface appears and goes
 * away.
 */
package com.cybezo.decoder.mediaContainer.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.cybezo.decoder.R;

/**
 * Plays an audio or video file or uri with the platform MediaPlayer, showing video on its surface.
 * What is asked before the media is prepared (play, the position to start at) is done once it is.
 */
public class EegeioVideoView extends SurfaceView implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private MediaPlayer player;
    private CybezoMediaController mediaController;
    private boolean prepared = false;
    private boolean autoPlay = false;
    /**
     * This is false only when mediaType is exactly "audio"; any other value, including null, is
     * treated as video and given the surface.
     */
    private boolean video = true;
    /**
     * A position in ms applied in onPrepared; a value of 0 or less is not applied.
     */
    private int seekWhenPrepared = 0;
    /**
     * Replaced by the player's own duration in onPrepared.
     */
    private int duration = 0;

    public EegeioVideoView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public void setMediaController(CybezoMediaController mediaController) {
        this.mediaController = mediaController;
        // setPlayer draws the state at once. This works even before any media is opened, because
        // the getters fall back to the stored values while prepared is false.
        mediaController.setPlayer(this);
    }

    /** Whether the media plays as soon as it is prepared. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** The position, in ms, the media starts at once prepared. */
    public void setSeekWhenDestroy(int position) {
        this.seekWhenPrepared = position;
    }

    /** The duration, in ms, shown until the media is prepared and knows its own. */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setVideoPath(String path, String mediaType) {
        open(null, path, mediaType);
    }

    public void setVideoUri(Uri uri, String mediaType) {
        open(uri, null, mediaType);
    }

    private void open(Uri uri, String path, String mediaType) {
        // Frees the old player and stops the controller's poll first. It leaves prepared false, so
        // requests made before the new prepare finishes are only recorded.
        releasePlayer();
        video = !"audio".equals(mediaType);
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (uri != null) {
                player.setDataSource(getContext(), uri);
            } else {
                player.setDataSource(path);
            }
            // The display is attached only if the surface is already valid; otherwise
            // surfaceCreated attaches it later.
            if (video && getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
                player.setDisplay(getHolder());
            }
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A failing setDataSource goes through the same path as a playback error: the
            // controller redraws and the toast shows. prepared stays false, so later play and seek
            // calls are only recorded.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        duration = mp.getDuration();
        // For example, setSeekWhenDestroy(30000) before preparation starts playback at 30 s; a
        // value of 0 starts at the beginning.
        if (seekWhenPrepared > 0) {
            mp.seekTo(seekWhenPrepared);
        }
        if (autoPlay) {
            mp.start();
        }
        updateController();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        updateController();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        updateController();
        Toast.makeText(getContext(), R.string.decoder_media_player_error, Toast.LENGTH_SHORT).show();
        // Returning true tells MediaPlayer the error was handled, so onCompletion is not called
        // after it.
        return true;
    }

    public void pausePlayback() {
        if (prepared && player.isPlaying()) {
            player.pause();
        }
        updateController();
    }

    /** Plays now, or as soon as the media is prepared. */
    public void resumePlayback() {
        if (prepared) {
            player.start();
        } else {
            // Before preparation, a play request only sets autoPlay, which onPrepared then acts
            // on.
            autoPlay = true;
        }
        updateController();
    }

    public boolean isPlaying() {
        // prepared is checked first, so player is never read while no prepared player exists;
        // releasePlayer clears both together.
        return prepared && player.isPlaying();
    }

    public void seekTo(int position) {
        if (prepared) {
            player.seekTo(position);
        } else {
            seekWhenPrepared = position;
        }
    }

    public int getCurrentPosition() {
        // Before preparation the pending seek is reported, so the seek bar shows where playback
        // will begin.
        return prepared ? player.getCurrentPosition() : seekWhenPrepared;
    }

    public int getDuration() {
        return duration;
    }

    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            prepared = false;
        }
        if (mediaController != null) {
            // Ends the controller's pending refresh, since no player remains to report progress.
            mediaController.stopUpdates();
        }
    }

    private void updateController() {
        if (mediaController != null) {
            mediaController.update();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null && video) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            // Detaches the display so the player stops drawing to a surface that is going away;
            // surfaceCreated attaches it again when the surface returns.
            player.setDisplay(null);
        }
    }
}
