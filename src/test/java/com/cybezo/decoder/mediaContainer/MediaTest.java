/*
 * Drives MediaFragment inside a bare FragmentActivity with Robolectric's shadow media player, for
 * one video file and one audio file. The open helper creates an empty file and registers a 10 s
 * duration for its path with the shadow player. It then passes the file's uri and media type as
 * arguments and attaches the fragment before the main looper runs. The video test advances looper
 * time, pauses, and reads the saved position from preferences. It then recreates the activity and
 * expects the new fragment to sit paused at that position. The audio test inspects the cover and
 * control bar by child index.
 */
package com.cybezo.decoder.mediaContainer;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.egekit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /** An activity showing MediaFragment on a 10 s media file, as a caller opens it. */
    private static ActivityController<FragmentActivity> open(String name, String mediaType) throws Exception {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        File file = new File(controller.get().getFilesDir(), name);
        file.createNewFile();
        // MediaInfo(10000, 0) gives the file a 10000 ms duration and no preparation delay, so the
        // player is ready as soon as it is prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        Bundle arguments = new Bundle();
        arguments.putParcelable("preview_params", new PreviewParams.Builder().setUri(Uri.fromFile(file)).build());
        arguments.putString("media_type", mediaType);
        MediaFragment fragment = new MediaFragment();
        fragment.setArguments(arguments);
        // commitNow attaches the fragment synchronously, and the idle that follows runs whatever
        // the fragment posted, such as starting playback, before the caller checks it.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "media").commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static MediaFragment fragment(ActivityController<FragmentActivity> controller) {
        return (MediaFragment) controller.get().getSupportFragmentManager().findFragmentByTag("media");
    }

    @Test
    public void aVideoPlaysAndResumesWhereItWasPaused() throws Exception {
        ActivityController<FragmentActivity> controller = open("clip.mp4", "video");
        MediaFragment media = fragment(controller);
        assertTrue(media.videoView.isPlaying());
        assertEquals("", ((TextView) media.getView().findViewById(R.id.tv_title)).getText().toString());
        // The 10000 ms duration shows as 00:10 in minutes and seconds.
        assertEquals("00:10", ((TextView) media.getView().findViewById(R.id.tv_time_total)).getText().toString());

        // Three seconds of looper time advance the shadow player by about the same amount before
        // the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        controller.pause();
        // Pausing stored the position in the activity's private preferences under this key; -1
        // marks a missing entry.
        int position = controller.get().getPreferences(Context.MODE_PRIVATE).getInt("currPositionnull", -1);
        // Three seconds played, so the stored position is 3000 ms, with a tolerance of 600.
        assertEquals(3000, position, 600);

        controller.resume();
        // Resuming first lets recreation run the full pause and stop path. The fragment must be
        // looked up again because recreation builds a new one.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        media = fragment(controller);
        // After recreation the video comes back paused at the saved position rather than playing
        // from the start.
        assertFalse(media.videoView.isPlaying());
        assertEquals(position, media.videoView.getCurrentPosition());
    }

    @Test
    public void audioShowsItsCoverAndATapHidesTheBars() throws Exception {
        MediaFragment media = fragment(open("song.mp3", "audio"));
        assertTrue(media.videoView.isPlaying());
        ViewGroup root = (ViewGroup) media.getView();
        // the video view, the cover, then the control bar
        ImageView cover = (ImageView) root.getChildAt(1);
        // getCreatedFromResId reports which drawable resource the cover was loaded from.
        assertEquals(R.drawable.decoder_vector_audio, shadowOf(cover.getDrawable()).getCreatedFromResId());

        // A click on the control bar hides the top bar completely (GONE, not INVISIBLE).
        root.getChildAt(2).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.ll_top_view).getVisibility());
        root.findViewById(R.id.iv_start_play).performClick();
        assertFalse(media.videoView.isPlaying());
        // Tapping start while playing pauses the player, and the button's label then offers Play.
        assertEquals("Play", ((TextView) root.findViewById(R.id.iv_start_play)).getText().toString());
    }
}
