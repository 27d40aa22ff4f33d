/*
 * Checks the thumbnail channel through DartHost. Each test calls getImageThumbnail or
 * getPdfThumbnail with a path and an optional width and height, waits for the string reply, and
 * inspects the JPEG written under the cache's thumbnail folder. assertJpeg checks the file's first
 * two bytes and its decoded bounds without loading pixels. A fresh DartHost per test keeps each
 * test's files and replies apart.
 */
package com.cybezo.egekit.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cybezo.egekit.DartHost;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailTest {
    private static final String CHANNEL = "protocol.flutter.com/thumbnail";
    private DartHost host;

    @Before
    public void setUp() {
        host = new DartHost();
    }

    private String await(DartHost.Reply reply) throws Exception {
        // Polls until the reply is sent. Its value is the written thumbnail's path, or empty when
        // none was written.
        DartHost.await(() -> reply.replied);
        return (String) reply.value;
    }

    private static void assertJpeg(String path, int width, int height) throws Exception {
        byte[] start = new byte[2];
        try (FileInputStream in = new FileInputStream(path)) {
            in.read(start);
        }
        // The bytes are joined into one number: FF and D8 give 0xFF00 | 0xD8 = 0xFFD8. Masking
        // with 0xff stops the negative Java bytes from sign-extending.
        assertEquals("a JPEG starts with FF D8", 0xFFD8, (start[0] & 0xff) << 8 | (start[1] & 0xff));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded for its size, so no bitmap is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        assertEquals(width, options.outWidth);
        assertEquals(height, options.outHeight);
    }

    private File twoPagePdf() throws Exception {
        File file = new File(host.activity.getFilesDir(), "doc.pdf");
        try (PDDocument document = new PDDocument()) {
            // Letter first and A4 second, so the thumbnail's aspect shows which page was rendered.
            document.addPage(new PDPage(PDRectangle.LETTER));
            document.addPage(new PDPage(PDRectangle.A4));
            document.save(file);
        }
        return file;
    }

    @Test
    public void anImageComesBackDownsampledUnderTheThumbnailFolder() throws Exception {
        File image = new File(host.activity.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A blank 1600 x 1200 bitmap is enough, since only the output size is checked.
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        String path = await(host.call(CHANNEL, "getImageThumbnail", "path", image.getPath(), "width", 200.0, "height", 200.0));
        assertEquals(new File(host.activity.getCacheDir(), "thumbnail/photo.jpg").getPath(), path);
        // the tighter side's ratio is 6, which makes a sample size of 2
        assertJpeg(path, 800, 600);
    }

    @Test
    public void aPdfComesBackAsItsFirstPageFittedIntoTheSize() throws Exception {
        String path = await(host.call(CHANNEL, "getPdfThumbnail", "path", twoPagePdf().getPath(), "width", 300.0, "height", 300.0));
        // The thumbnail keeps the source's file name, .pdf included, though its content is JPEG.
        // The page's height binds: 300 / 792 scales 612 to 231.8, which comes out as 231.
        assertEquals(new File(host.activity.getCacheDir(), "thumbnail/doc.pdf").getPath(), path);
        // a letter page, 612 x 792 points, fitted into 300 x 300
        assertJpeg(path, 231, 300);
        // the page is rendered: blank paper is white
        assertEquals(0xffffff, BitmapFactory.decodeFile(path).getPixel(10, 10) & 0xf0f0f0 | 0x0f0f0f);
    }

    @Test
    public void aMissingOrNonPositiveSizeFallsBackTo120By180() throws Exception {
        // Only a negative width is given, so the 120 x 180 fallback applies. Width binds: 792 ×
        // 120 / 612 = 155.3, which comes out as 155, under 180.
        String path = await(host.call(CHANNEL, "getPdfThumbnail", "path", twoPagePdf().getPath(), "width", -5.0));
        assertJpeg(path, 120, 155);
    }

    @Test
    public void aMissingFileRepliesAnEmptyPath() throws Exception {
        // A path with no file behind it gets an empty string as its reply, not an error.
        assertEquals("", await(host.call(CHANNEL, "getPdfThumbnail", "path", "/no/such/doc.pdf")));
    }
}
