/*
 * Opens image files through the photobrowser channel and inspects the PreviewBrowserActivity it
 * starts. Each test writes a real file to the activity's files directory, calls previewImage with
 * its path, builds the started screen and idles the looper. The kind of child in imageContent then
 * shows which view was chosen: a scaling view for a JPEG, a GIF view for a GIF, and nothing for a
 * text file. The JPEG test also checks EXIF rotation, bar toggling and closing.
 */
package com.cybezo.egekit.preview;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.media.ExifInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.decoder.gifimageview.GifImageView;
import com.cybezo.decoder.imageContainer.ImageDecoderFragment;
import com.cybezo.egekit.DartHost;
import com.cybezo.egekit.R;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImagePreviewTest {
    /**
     * Bytes of a complete GIF file, written unchanged by aGifShowsInTheGifView.
     */
    private static final byte[] ONE_PIXEL_GIF = {0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 1, 0, 1, 0, (byte) 0x80, 0, 0,
            (byte) 0xff, (byte) 0xff, (byte) 0xff, 0, 0, 0, 0x21, (byte) 0xf9, 4, 1, 0, 0, 0, 0, 0x2c, 0, 0, 0, 0,
            1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3b};
    private DartHost host;

    @Before
    public void setUp() {
        host = new DartHost();
    }

    private PreviewBrowserActivity preview(File file) {
        // replied confirms the channel answered before the test looks for the screen it started.
        assertTrue(host.call("protocol.flutter.com/photobrowser", "previewImage", "path", file.getPath()).replied);
        PreviewBrowserActivity screen = host.startedScreen(PreviewBrowserActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static View shownContent(PreviewBrowserActivity screen) {
        FrameLayout content = (FrameLayout) screen.findViewById(R.id.imageContent);
        // Null when imageContent has no child, which is how aFileThatIsNoImageShowsNothing detects
        // that nothing was shown.
        return content.getChildCount() == 0 ? null : content.getChildAt(0);
    }

    @Test
    public void anImageShowsTurnedByItsExifAndATapTogglesTheBars() throws Exception {
        File file = new File(host.activity.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40 by 30 JPEG is enough; only its EXIF tag matters here.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // The rotate-90 tag should make the view report an orientation of 90 degrees.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        PreviewBrowserActivity screen = preview(file);
        assertEquals("photo.jpg", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        SubsamplingScaleImageView image = (SubsamplingScaleImageView) shownContent(screen);
        assertEquals(90, image.getOrientation());

        View bar = screen.findViewById(R.id.ll_action_bar);
        image.performClick();
        // The 500 ms of looper time let the bar's slide finish before its translation is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Hidden means translated up by its full bottom edge, so the bar sits just above the
        // screen.
        assertEquals(-bar.getBottom(), bar.getTranslationY(), 0.1);
        image.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A second tap brings the bar back to translation 0.
        assertEquals(0, bar.getTranslationY(), 0.1);

        screen.findViewById(R.id.fl_close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aGifShowsInTheGifView() throws Exception {
        File file = new File(host.activity.getFilesDir(), "moving.gif");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(ONE_PIXEL_GIF);
        }
        assertTrue(shownContent(preview(file)) instanceof GifImageView);
    }

    @Test
    public void aFileThatIsNoImageShowsNothing() throws Exception {
        File file = new File(host.activity.getFilesDir(), "notes.txt");
        file.createNewFile();
        PreviewBrowserActivity screen = preview(file);
        assertEquals(null, shownContent(screen));
        ImageDecoderFragment fragment = (ImageDecoderFragment) screen.getSupportFragmentManager().findFragmentByTag("Image");
        // Binding the same file directly also reports false, confirming that the fragment rejected
        // it.
        assertFalse(fragment.bindParams(new PreviewParams.Builder().setUri(android.net.Uri.fromFile(file)).build()));
    }
}
