// Stand-in for pdfium-android (com.github.barteksc:pdfium-android, whose native libraries are
// Android-only): opens, measures and renders PDF pages by handing on to Apache PDFBox (desktop,
// pure Java), and copies the rendered pixels into the android.graphics.Bitmap. Page sizes are in
// pixels at the screen's density, as pdfium gives them. Calls take turns, as pdfium's do: PDFBox
// reads a document from one thread at a time. Members the project calls only.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PdfiumCore {
    private final float pixelsPerPoint;

    public PdfiumCore(Context context) {
        pixelsPerPoint = context.getResources().getDisplayMetrics().densityDpi / 72f;
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        try {
            byte[] data = IOUtils.toByteArray(new FileInputStream(fd.getFileDescriptor()));
            return new PdfDocument(PDDocument.load(data, password == null ? "" : password), fd);
        } catch (IOException e) {
            fd.close();
            throw e;
        }
    }

    public synchronized int getPageCount(PdfDocument doc) {
        return doc.document.getNumberOfPages();
    }

    public synchronized long openPage(PdfDocument doc, int pageIndex) {
        if (pageIndex < 0 || pageIndex >= getPageCount(doc)) {
            throw new IllegalArgumentException("no page " + pageIndex);
        }
        doc.openedPages.add(pageIndex);
        // Returns the page index as the page handle. pdfium-android returns a native page pointer
        // here.
        return pageIndex;
    }

    public synchronized Size getPageSize(PdfDocument doc, int index) {
        PDRectangle box = pageBox(doc.document.getPage(index));
        return new Size(Math.round(box.getWidth() * pixelsPerPoint), Math.round(box.getHeight() * pixelsPerPoint));
    }

    /** Renders the page scaled to drawSizeX x drawSizeY at (startX, startY) of the bitmap. */
    public synchronized void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        PDRectangle box = pageBox(doc.document.getPage(pageIndex));
        BufferedImage image = new BufferedImage(drawSizeX, drawSizeY, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        // PDFBox clears the page with the background colour before drawing it
        graphics.setBackground(Color.WHITE);
        try {
            // renderAnnot is ignored, and PDFBox draws annotation appearances regardless.
            // pdfium-android draws annotations only when renderAnnot is true.
            new PDFRenderer(doc.document).renderPageToGraphics(pageIndex, graphics,
                    drawSizeX / box.getWidth(), drawSizeY / box.getHeight());
        } catch (IOException e) {
            throw new IllegalStateException("page " + pageIndex + " can not be rendered", e);
        } finally {
            graphics.dispose();
        }
        int left = Math.max(0, startX);
        int top = Math.max(0, startY);
        int width = Math.min(bitmap.getWidth(), startX + drawSizeX) - left;
        int height = Math.min(bitmap.getHeight(), startY + drawSizeY) - top;
        if (width > 0 && height > 0) {
            int[] pixels = image.getRGB(left - startX, top - startY, width, height, null, 0, width);
            bitmap.setPixels(pixels, 0, width, left, top, width, height);
        }
    }

    /** The page's link annotations that lead to a uri or to a page of the document. */
    public synchronized List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        List<PdfDocument.Link> links = new ArrayList<>();
        PDPage page = doc.document.getPage(pageIndex);
        PDRectangle box = pageBox(page);
        try {
            // pdfium-android returns an empty list for a page not opened with openPage, and it
            // gives link rectangles in page coordinates for callers to convert with
            // mapRectToDevice. This code reads any page and converts the rectangles itself, to
            // pixels from the top left.
            for (PDAnnotation annotation : page.getAnnotations()) {
                if (!(annotation instanceof PDAnnotationLink)) {
                    continue;
                }
                PDAnnotationLink link = (PDAnnotationLink) annotation;
                String uri = null;
                Integer destPage = null;
                PDDestination destination = link.getDestination();
                if (link.getAction() instanceof PDActionURI) {
                    uri = ((PDActionURI) link.getAction()).getURI();
                } else if (link.getAction() instanceof PDActionGoTo) {
                    destination = ((PDActionGoTo) link.getAction()).getDestination();
                }
                if (destination instanceof PDNamedDestination) {
                    destination = doc.document.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) destination);
                }
                if (destination instanceof PDPageDestination) {
                    destPage = ((PDPageDestination) destination).retrievePageNumber();
                }
                if (uri == null && (destPage == null || destPage < 0)) {
                    continue;
                }
                PDRectangle rect = link.getRectangle();
                links.add(new PdfDocument.Link(new RectF(
                        (rect.getLowerLeftX() - box.getLowerLeftX()) * pixelsPerPoint,
                        (box.getUpperRightY() - rect.getUpperRightY()) * pixelsPerPoint,
                        (rect.getUpperRightX() - box.getLowerLeftX()) * pixelsPerPoint,
                        (box.getUpperRightY() - rect.getLowerLeftY()) * pixelsPerPoint), destPage, uri));
            }
        } catch (IOException e) {
            throw new IllegalStateException("links of page " + pageIndex + " can not be read", e);
        }
        return links;
    }

    public synchronized void closeDocument(PdfDocument doc) {
        try {
            doc.document.close();
            if (doc.fileDescriptor != null) {
                doc.fileDescriptor.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static PDRectangle pageBox(PDPage page) {
        return page.getCropBox();
    }
}
