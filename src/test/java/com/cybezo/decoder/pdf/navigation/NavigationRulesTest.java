/*
 * Pins down two sets of rules. The first is the order in which RenderingTaskQueue serves and
 * evicts keyed tasks in its two modes. The second is how ThumbSeekScrollHandle picks which pages
 * get a thumbnail when they do not all fit. The queue tests offer tasks under integer keys and
 * drain the queue with poll, which returns null when the queue is empty. The thumbnail test builds
 * a real 30-page PDF with PDFBox and opens it through Pdfium. It sizes the handle to 200 by 56
 * pixels and reads the chosen pages and drawn width by reflection.
 */
package com.cybezo.decoder.pdf.navigation;

import android.app.Activity;
import android.view.View;

import com.cybezo.decoder.pdf.source.FileSource;
import com.shockwave.pdfium.PdfiumCore;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class NavigationRulesTest {

    @Test
    public void theQueueServesKeysInTheOrderTheyCameAndDropsTheOldestWhenFull() {
        // Capacity 3 counts keys, not tasks. In mode 0 the keys are served oldest first, and all
        // of one key's tasks go out in arrival order before the next key.
        RenderingTaskQueue<String> queue = new RenderingTaskQueue<>(3, 0);
        queue.offer("a", 1);
        queue.offer("b", 2);
        queue.offer("c", 1);
        // Trace: key 1 holds a and c and key 2 holds b, so the order is a, c, b, then null.
        assertEquals("a", queue.poll());
        assertEquals("c", queue.poll());
        assertEquals("b", queue.poll());
        assertNull(queue.poll());

        queue.offer("d", 1);
        queue.offer("e", 2);
        queue.offer("f", 3);
        // Keys 1, 2 and 3 fill the queue, so key 4 evicts key 1 together with d, and e becomes the
        // head.
        queue.offer("g", 4);
        assertFalse(queue.contains(1));
        assertEquals("e", queue.poll());
    }

    @Test
    public void theNewestKeyIsServedFirstAndAFullQueueMakesRoomOnlyForANewKey() {
        // In mode 1 the newest key is served first; within a key, tasks still go out in arrival
        // order.
        RenderingTaskQueue<String> queue = new RenderingTaskQueue<>(3, 1);
        queue.offer("a", 1);
        queue.offer("b", 2);
        assertEquals("b", queue.poll());
        assertEquals("a", queue.poll());
        assertNull(queue.poll());

        queue.offer("c", 1);
        queue.offer("d", 2);
        queue.offer("e", 3);
        // a key already queued takes the task and nothing goes
        queue.offer("f", 3);
        // Key 3 holds e and f and is newest, so both come first, then keys 2 and 1.
        assertEquals(Arrays.asList("e", "f", "d", "c", null),
                Arrays.asList(queue.poll(), queue.poll(), queue.poll(), queue.poll(), queue.poll()));

        queue.offer("g", 1);
        queue.offer("h", 2);
        queue.offer("i", 3);
        // a new key drops the newest one, 3, with its tasks
        queue.offer("j", 4);
        assertFalse(queue.contains(3));
        // Key 3 went with i, so the queue holds keys 4, 2 and 1, served newest first.
        assertEquals(Arrays.asList("j", "h", "g", null), Arrays.asList(queue.poll(), queue.poll(), queue.poll(), queue.poll()));
    }

    @Test
    public void thumbnailsThatDoNotFitAreSampledEvenlyEndingOnTheLastPage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(activity.getFilesDir(), "long.pdf");
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < 30; i++) {
                document.addPage(new PDPage(PDRectangle.LETTER));
            }
            document.save(file);
        }
        FileSource pdf = new FileSource(activity, file);
        // The document must be created before setupWithFile, which reads its pages.
        pdf.createDocument(new PdfiumCore(activity), null);

        ThumbSeekScrollHandle handle = new ThumbSeekScrollHandle(activity);
        // Measuring and laying out first gives the strip its 200-pixel width to fit thumbnails
        // into.
        handle.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(56, View.MeasureSpec.EXACTLY));
        handle.layout(0, 0, 200, 56);
        handle.setupWithFile(pdf);
        handle.release();

        // a letter page's thumbnail is 21 wide with 4 on each side: 29, so 30 pages need 870;
        // six fit into 200, the last one the last page
        assertEquals(Arrays.asList(0, 6, 12, 18, 24, 29), field(handle, "pageList"));
        // Six thumbnails of 29 pixels each: 6 × 29 = 174.
        assertEquals(174, field(handle, "drawWidth"));

        // another file once the strip's render thread has ended
        ((Thread) field(handle, "renderThread")).join();
        // The second setup exercises reuse of the same handle once the earlier render thread is
        // done.
        handle.setupWithFile(pdf);
    }

    private static Object field(Object object, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, so the field must be declared
        // on ThumbSeekScrollHandle, not inherited.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
