/*
 * Opens PDFs through the pdfviewer channel and drives the PDFView and its thumbnail strip with
 * synthetic touches. threePagePdf builds three letter pages with PDFBox, placing a uri link and a
 * link by named destination on the first page. The tests tap inside those rectangles and check
 * that the uri opens in a new activity while the page link only scrolls. A file that is not a PDF
 * yields no pages and an error toast.
 */
package com.cybezo.egekit.preview;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cybezo.decoder.pdf.PDFView;
import com.cybezo.egekit.DartHost;
import com.cybezo.egekit.R;

import org.apache.pdfbox.pdmodel.PDDestinationNameTreeNode;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PdfPreviewTest {
    private DartHost host;

    @Before
    public void setUp() {
        host = new DartHost();
    }

    /** Three letter pages; the first links to a uri (top) and, by name, to the last page (below it). */
    private File threePagePdf() throws Exception {
        File file = new File(host.activity.getFilesDir(), "doc.pdf");
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < 3; i++) {
                document.addPage(new PDPage(PDRectangle.LETTER));
            }
            PDAnnotationLink uriLink = new PDAnnotationLink();
            // PDF rectangles start at the bottom left: the lower edge is 792 − 150 = 642 and the
            // top is 742. Measured from the top of the 792-point page, the link spans 50 to 150
            // down and 50 to 250 across.
            uriLink.setRectangle(new PDRectangle(50, 792 - 150, 200, 100));
            PDActionURI uri = new PDActionURI();
            uri.setURI("https://example.com/");
            uriLink.setAction(uri);
            PDAnnotationLink pageLink = new PDAnnotationLink();
            // Lower edge 792 − 400 = 392, so from the top this link spans 300 to 400 down.
            pageLink.setRectangle(new PDRectangle(50, 792 - 400, 200, 100));
            PDPageFitDestination destination = new PDPageFitDestination();
            destination.setPage(document.getPage(2));
            PDDestinationNameTreeNode dests = new PDDestinationNameTreeNode();
            // The name P3 maps to a fit destination on page index 2. Because the link points only
            // at the name, the viewer has to resolve it through the catalog's name tree.
            dests.setNames(Collections.singletonMap("P3", destination));
            PDDocumentNameDictionary names = new PDDocumentNameDictionary(document.getDocumentCatalog());
            names.setDests(dests);
            document.getDocumentCatalog().setNames(names);
            pageLink.setDestination(new PDNamedDestination("P3"));
            document.getPage(0).getAnnotations().add(uriLink);
            document.getPage(0).getAnnotations().add(pageLink);
            document.save(file);
        }
        return file;
    }

    private PreviewBrowserActivity preview(File file) {
        assertTrue(host.call("protocol.flutter.com/pdfviewer", "previewPDF", "path", file.getPath()).replied);
        PreviewBrowserActivity screen = host.startedScreen(PreviewBrowserActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same moment, with no meta keys held.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        // Down then up at one spot counts as a tap; the 500 ms of looper time let tap handling and
        // any bar animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void aPdfShowsItsPagesAndTheStripScrollsThem() throws Exception {
        PreviewBrowserActivity screen = preview(threePagePdf());
        assertEquals("doc.pdf", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        PDFView pdfView = (PDFView) screen.findViewById(R.id.pdf_view);
        assertEquals(3, pdfView.getPageCount());
        assertEquals(0, pdfView.getCurrentPage());

        // the strip's three thumbnails, 28dp high with 4dp on each side, are centred: one
        // thumbnail right of the centre is on the last one
        View strip = screen.findViewById(R.id.scroll_handler);
        // A letter thumbnail 28 dp high is 28 × 612 / 792 ≈ 21.6 dp wide, plus 8 dp of margin ≈
        // 29.6 dp, which is then converted to pixels.
        float thumbnail = (28 * 612f / 792 + 8) * screen.getResources().getDisplayMetrics().density;
        // A single ACTION_DOWN on the strip is enough to jump to the page under the finger.
        touch(strip, MotionEvent.ACTION_DOWN, strip.getWidth() / 2f + thumbnail, strip.getHeight() / 2f);
        assertEquals(2, pdfView.getCurrentPage());

        // a tap away from the links toggles the top bar
        View bar = screen.findViewById(R.id.ll_action_bar);
        tap(pdfView, pdfView.getWidth() / 2f, pdfView.getHeight() / 2f);
        assertEquals(-bar.getBottom(), bar.getTranslationY(), 0.1);
    }

    @Test
    public void aLinkToAUriOpensItAndOneToAPageScrollsThere() throws Exception {
        PreviewBrowserActivity screen = preview(threePagePdf());
        PDFView pdfView = (PDFView) screen.findViewById(R.id.pdf_view);
        // letter pages fill the view's width: a point of the page is width / 612 pixels
        float scale = pdfView.getWidth() / 612f;
        // The point (100, 100) lies inside the uri link, whose rectangle spans 50–250 across and
        // 50–150 down from the top.
        tap(pdfView, 100 * scale, 100 * scale);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Uri.parse("https://example.com/"), intent.getData());
        // Following the uri must not move the document.
        assertEquals(0, pdfView.getCurrentPage());

        // A y of 350 falls within the 300–400 band of the page link.
        tap(pdfView, 100 * scale, 350 * scale);
        assertEquals(2, pdfView.getCurrentPage());
        // An internal link only scrolls, so no activity is started.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aFileThatIsNoPdfShowsNoPagesAndSaysSo() throws Exception {
        File file = new File(host.activity.getFilesDir(), "broken.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not a pdf".getBytes());
        }
        PDFView pdfView = (PDFView) preview(file).findViewById(R.id.pdf_view);
        // No pages were loaded; the failure shows up only as the toast.
        assertEquals(0, pdfView.getPageCount());
        assertEquals("The document can not be opened", ShadowToast.getTextOfLatestToast());
    }
}
