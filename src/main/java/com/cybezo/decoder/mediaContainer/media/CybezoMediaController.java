/*
 * Connects a control bar's views to an EegeioVideoView and keeps them matched to its state. The
 * player arrives later through setPlayer, which also draws the first state. The click and seek
 * listeners read that field, so setPlayer must run before the user can touch the controls. While
 * media plays, update polls the player on the main looper and schedules itself again each
 * UPDATE_INTERVAL. The player calls update on every state change, and calls stopUpdates when it
 * releases its MediaPlayer.
 */
package com.cybezo.decoder.mediaContainer.media;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cybezo.decoder.R;

import java.util.Locale;

/**
 * Binds the control bar's views to a player: back, title, play / pause, the seek bar and the
 * current and total times, refreshed twice a second while the media plays.
 */
public class CybezoMediaController {
    private static final long UPDATE_INTERVAL = 500;

    private final View topBar;
    private final View bottomBar;
    private final TextView playButton;
    private final SeekBar seekBar;
    private final TextView currentTime;
    private final TextView totalTime;
    /**
     * Bound to the main looper, so updater always runs on the UI thread, where the views may be
     * changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };
    private EegeioVideoView player;
    /**
     * True while the user's finger is on the seek bar, so update leaves the thumb and the current
     * time alone during a drag.
     */
    private boolean seeking = false;

    public CybezoMediaController(final Context context, View controlbar, String title) {
        topBar = controlbar.findViewById(R.id.ll_top_view);
        bottomBar = controlbar.findViewById(R.id.ll_bottom_view);
        playButton = (TextView) controlbar.findViewById(R.id.iv_start_play);
        seekBar = (SeekBar) controlbar.findViewById(R.id.seek_bar);
        currentTime = (TextView) controlbar.findViewById(R.id.tv_time_current);
        totalTime = (TextView) controlbar.findViewById(R.id.tv_time_total);
        ((TextView) controlbar.findViewById(R.id.tv_title)).setText(title);
        controlbar.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button finishes only an Activity context; for any other context the
                // click does nothing.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is not changed here; the player's own updateController call after
                // pause or resume redraws it.
                if (player.isPlaying()) {
                    player.pausePlayback();
                } else {
                    player.resumePlayback();
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check keeps update's own setProgress from turning into a seek.
                // Progress is in ms, because update sets the bar's max to the duration.
                if (fromUser) {
                    player.seekTo(progress);
                    currentTime.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
            }
        });
    }

    void setPlayer(EegeioVideoView player) {
        this.player = player;
        update();
    }

    public boolean isBarsShown() {
        return topBar.getVisibility() == View.VISIBLE;
    }

    public void setBarsShown(boolean shown) {
        topBar.setVisibility(shown ? View.VISIBLE : View.GONE);
        bottomBar.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /** Shows the player's state now, and again shortly while it plays. */
    void update() {
        // Dropping any pending poll first means calls from the player and from the timer never
        // build up into several loops.
        handler.removeCallbacks(updater);
        boolean playing = player.isPlaying();
        playButton.setText(playing ? com.cybezo.egekit.R.string.media_pause : com.cybezo.egekit.R.string.media_play);
        // Max is set on every call because the duration is only known once the media is prepared.
        seekBar.setMax(player.getDuration());
        if (!seeking) {
            seekBar.setProgress(player.getCurrentPosition());
            currentTime.setText(formatTime(player.getCurrentPosition()));
        }
        totalTime.setText(formatTime(player.getDuration()));
        // A poll that finds the media not playing schedules nothing, so a pause or the end of the
        // media stops the loop.
        if (playing) {
            handler.postDelayed(updater, UPDATE_INTERVAL);
        }
    }

    void stopUpdates() {
        handler.removeCallbacks(updater);
    }

    /** mm:ss, or h:mm:ss from an hour on. */
    static String formatTime(int millis) {
        // Integer division drops partial seconds: 3725000 ms gives 3725 s, shown as 1:02:05, and
        // 125000 ms gives 125 s, shown as 02:05.
        int seconds = millis / 1000;
        return seconds >= 3600
                ? String.format(Locale.ROOT, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
