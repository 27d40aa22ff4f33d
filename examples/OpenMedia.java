/*
 * Hosts a media fragment in a bare activity under Robolectric and steps it through play, pause and
 * resume on the looper's clock. The media's length is registered with ShadowMediaPlayer for the
 * file's path before the fragment is added. print and collect flatten the fragment's view tree
 * into one line after each step, so the three lines show playback, the position stored on pause
 * and the state after resuming.
 */
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.decoder.mediaContainer.MediaFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * How a caller opens MediaFragment: an activity shows it with the arguments "preview_params" and
 * "media_type" ("audio" or "video"). Under Robolectric the player is its ShadowMediaPlayer, told
 * the media's length by -Dduration (ms). The media plays 3 s, the screen pauses and resumes; what
 * it shows is printed at each step.
 * Run: mvn -q test -Dtest=OpenMedia -Dmedia=/tmp/clip.mp4 -DmediaType=video -Dduration=60000
 */
@RunWith(RobolectricTestRunner.class)
public class OpenMedia {

    @Test
    public void open() {
        // The same absolute path feeds both the registered media info and the Uri given to the
        // fragment, so the two refer to one file.
        String path = new File(System.getProperty("media")).getAbsolutePath();
        // The second MediaInfo value is the preparation delay, 0 here. A missing -Dduration gives
        // 60000 ms, and a non-numeric one fails in parseInt.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo(Integer.parseInt(System.getProperty("duration", "60000")), 0));
        // setup() takes the activity to resumed, so the fragment added next comes up straight to
        // resumed.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();

        Bundle arguments = new Bundle();
        PreviewParams params = new PreviewParams.Builder().setUri(Uri.fromFile(new File(path))).build();
        arguments.putParcelable("preview_params", params);
        arguments.putString("media_type", System.getProperty("mediaType", "video"));
        MediaFragment fragment = new MediaFragment();
        fragment.setArguments(arguments);
        // commitNow adds the fragment at once, so its view exists for the prints that follow.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // Advances the main looper's clock by 3 s and runs every task due in that time, which is
        // how playback time passes under Robolectric.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        print("after 3 s of playing:", fragment.getView());
        controller.pause();
        // Reads the activity's private preferences under "currPosition" plus the params' cache
        // key, and prints 0 when nothing is stored there.
        print("paused, position stored: " + controller.get().getPreferences(Context.MODE_PRIVATE).getInt("currPosition" + params.getCacheKey(), 0) + " ms;", fragment.getView());
        controller.resume();
        // One more second of looper time after resume before the state is printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        print("resumed (it autoplays on first creation only), 1 s later:", fragment.getView());
    }

    /**
     * Builds one output line per step: the title followed by what collect finds.
     */
    private static void print(String title, View root) {
        StringBuilder shown = new StringBuilder(title);
        collect(root, shown);
        System.out.println(shown);
    }

    /**
     * Unlike DartCall's print, visibility is checked only for leaf views that are neither
     * TextViews nor ViewGroups, so hidden labels and the children of hidden groups are still
     * listed.
     */
    private static void collect(View view, StringBuilder shown) {
        if (view instanceof TextView) {
            shown.append(" \"").append(((TextView) view).getText()).append('"');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown);
            }
        } else if (view.getVisibility() == View.VISIBLE) {
            shown.append(' ').append(view.getClass().getSimpleName());
        }
    }
}
