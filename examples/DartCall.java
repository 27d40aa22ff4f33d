/*
 * Drives one platform-channel call from the command line. The activity is built and resumed, the
 * arguments are parsed from a system property, and the call goes through the activity's messenger.
 * The main looper is then idled until a reply comes or a screen is started. A started screen is
 * built from the same intent, given three seconds of looper time, listed as text through print and
 * saved as a PNG. A toast, the reply and any file the reply names are reported last, with the
 * replied and reply fields carrying the answer from the Result callback to the waiting loop.
 */
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.egekit.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for one Dart call: starts MainActivity under Robolectric, delivers the call
 * given by -Dchannel, -Dmethod and -Dargs (key=value,key=value; numbers are sent as doubles),
 * prints the reply, and when the call opens a screen, shows that screen and prints what it shows.
 * Run: mvn -q test -Dtest=DartCall -Dchannel=protocol.flutter.com/thumbnail -Dmethod=getImageThumbnail -Dargs=path=/tmp/a.jpg
 */
@RunWith(RobolectricTestRunner.class)
public class DartCall {
    /**
     * Set by the Result callback and polled by the wait loop; volatile so the loop sees a write
     * made on another thread. reply is written before replied, so once the flag reads true the
     * value is already there.
     */
    private volatile boolean replied;
    private volatile Object reply;

    @Test
    public void call() throws Exception {
        // the device's storage is this machine's disk (ShadowStatFs counts 4096-byte blocks)
        File disk = new File("/");
        // Registers the data directory's totals, free and usable space as block counts, so storage
        // queries in the app see this disk; for example, a 512 GiB disk gives 549755813888 / 4096
        // = 134217728 blocks.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (disk.getTotalSpace() / 4096),
                (int) (disk.getFreeSpace() / 4096), (int) (disk.getUsableSpace() / 4096));
        // setup() takes the activity through create, start and resume, so whatever it registers on
        // its messenger during those steps is in place before the call is sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<String, Object> arguments = new HashMap<>();
        // With no -Dargs the property is empty and splits to one empty string, which has no '='
        // and is skipped, so the call gets an empty map; pieces without '=' are likewise dropped.
        for (String pair : System.getProperty("args", "").split(",")) {
            if (pair.contains("=")) {
                String value = pair.substring(pair.indexOf('=') + 1);
                // The key is the text before the first '=', and the value is everything after it,
                // so "q=a=b" gives key "q" and value "a=b". Values made only of digits, dots and a
                // leading minus become Doubles ("3" arrives as 3.0, "-2.5" as -2.5), while
                // "/tmp/a.jpg" stays a String.
                arguments.put(pair.substring(0, pair.indexOf('=')), value.matches("-?[0-9.]+") ? (Object) Double.valueOf(value) : value);
            }
        }
        MethodChannel.Result result = new MethodChannel.Result() {
            @Override
            public void success(Object value) {
                reply = value;
                replied = true;
            }

            @Override
            public void notImplemented() {
                reply = "not implemented";
                replied = true;
            }
        };
        // A false return is taken to mean nothing handles that channel, and the run ends without
        // waiting or printing a reply.
        if (!main.getMessenger().send(System.getProperty("channel"), new MethodCall(System.getProperty("method"), arguments), result)) {
            System.out.println("nothing listens on " + System.getProperty("channel"));
            return;
        }
        // a call that opens a screen replies at once, so the screen is looked for at least once
        Intent started = shadowOf(main).getNextStartedActivity();
        // Every 20 ms the main looper runs its pending tasks, and the loop stops at the first
        // reply, the first started intent or after 20 s, which is at most about 1000 rounds. When
        // the call replies and starts a screen in the same round, both are seen.
        for (long end = System.currentTimeMillis() + 20000; !replied && started == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(main).getNextStartedActivity();
        }
        // An intent with no component names no class in this app, so it is reported by action,
        // data and, when set, MIME type instead of being built.
        if (started != null && started.getComponent() == null) {
            System.out.println("opened in another app: " + started.getAction() + " " + started.getData()
                    + (started.getType() == null ? "" : " as " + started.getType()));
        } else if (started != null) {
            // The class named by the intent is loaded and built with that same intent, so its
            // extras reach the screen; a class that is not an Activity fails at asSubclass.
            Activity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
            View decor = screen.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size after setup, and the first draw
            // triggers the loads whose results the later idling delivers.
            Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            // drawing asks for pages and images, which load in the background: three seconds for them
            decor.draw(new Canvas(shot));
            // 30 rounds of 100 ms give background loads time to finish, and idling the main looper
            // each round runs the callbacks they post.
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("screen " + screen.getClass().getSimpleName() + " shows:");
            print(decor, "  ");
            // Drawn a second time so the PNG holds what loaded during the wait, not the first
            // frame.
            decor.draw(new Canvas(shot));
            File png = new File("target/dart-call/screen.png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("drawn into " + png.getAbsolutePath());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // "no reply" means the 20 s ran out, or a screen was started before the call replied.
        System.out.println(replied ? "reply: " + reply : "no reply");
        // the app's files go with Robolectric's sandbox at the end: a file the reply names is kept
        if (reply instanceof String && new File((String) reply).isFile()) {
            File kept = new File("target/dart-call", new File((String) reply).getName());
            kept.getParentFile().mkdirs();
            // REPLACE_EXISTING lets repeated runs that produce the same file name overwrite the
            // earlier copy instead of failing.
            Files.copy(Paths.get((String) reply), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.out.println("kept as " + kept.getAbsolutePath());
        }
    }

    /**
     * Prints the visible tree flat, with the same indent at every depth. Views that are INVISIBLE
     * or GONE are skipped together with all their children. TextView is tested before ViewGroup,
     * so a Button prints as its quoted text, while leaf views of other kinds print their class
     * name and pixel size.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(indent + "\"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        } else {
            System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight());
        }
    }
}
