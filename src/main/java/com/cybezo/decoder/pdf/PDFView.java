/*
 * Lays the pages out in one column at the view's width, keeps a scroll offset into that column,
 * and draws the pages that overlap the view. Every kind of scroll goes through scrollToOffset:
 * drags, fling frames, handle touches, page links and relayouts. It clamps the offset and works
 * out the current page. onDraw draws the cached bitmaps and queues each missing page on a single
 * render thread. Each result is posted back to the UI thread, stored in pageBitmaps and followed
 * by a redraw; renderingPages keeps a page from being queued twice.
 */
package com.cybezo.decoder.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.cybezo.decoder.pdf.exception.PageRenderingException;
import com.cybezo.decoder.pdf.link.LinkHandler;
import com.cybezo.decoder.pdf.link.LinkTapEvent;
import com.cybezo.decoder.pdf.listener.Callbacks;
import com.cybezo.decoder.pdf.navigation.ScrollHandle;
import com.cybezo.decoder.pdf.navigation.ThumbSeekScrollHandle;
import com.cybezo.decoder.pdf.source.AbsPdfFile;
import com.cybezo.decoder.utils.UIHelper;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.util.Size;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a PDF's pages one under the other at the view's width, scrolled by dragging and flinging.
 * Pages are rendered off the UI thread when they come into sight. The current page is the one at
 * the middle of the view; the scroll handle is told it, and a touch on the handle scrolls to the
 * page it names. A single tap goes to the tap listener, else to a link under it, else to the
 * view's click listener.
 */
public class PDFView extends View implements ThumbSeekScrollHandle.OnScrollListener {
    private final Callbacks callbacks = new Callbacks();
    /**
     * Bitmaps by page index, rendered at the current width. They are emptied when the width
     * changes, on recycle, and per page once a page is far off screen; every access holds this
     * map's lock.
     */
    private final SparseArray<Bitmap> pageBitmaps = new SparseArray<>();
    /**
     * Pages queued or being rendered. requestRender adds a page and onPageRendered removes it, so
     * a page is never queued twice at once.
     */
    private final Set<Integer> renderingPages = new HashSet<>();
    /**
     * One worker, so pages render one after another and the document is used by only one render at
     * a time.
     */
    private final ExecutorService renderExecutor = Executors.newSingleThreadExecutor();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * Gap in pixels between pages; it counts into pageTops but is not added after the last page.
     */
    private final int pageSpacing;

    private AbsPdfFile pdfFile;
    private ScrollHandle scrollHandle;
    private LinkHandler linkHandler;
    /**
     * Document y of each page's top in pixels at the current width. The values increase, which
     * lets pageAt walk back from the end.
     */
    private float[] pageTops = new float[0];
    private float[] pageHeights = new float[0];
    private float documentHeight;
    /**
     * Document y shown at the view's top, kept within 0..maxOffset() by scrollToOffset.
     */
    private float offsetY;
    private int currentPage = -1;
    /**
     * Set by the first bitmap that arrives and never reset, so onRender fires once for the view,
     * not once for each load.
     */
    private boolean rendered;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageSpacing = UIHelper.dpToPx(context, 8);
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling so the finger holds the page. Returning true makes
                // onTouchEvent claim the gesture, so the following moves arrive.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the last move's travel and is positive when the finger goes up, so
                // adding it moves the document with the finger.
                scrollToOffset(offsetY + distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated so that an upward fling, whose velocity is negative, raises
                // offsetY. The scroller works in ints within 0..maxOffset(), and computeScroll
                // reads it frame by frame.
                scroller.fling(0, (int) offsetY, 0, (int) -velocityY, 0, 0, 0, (int) maxOffset());
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // handleTap returning true means the tap listener took the tap. performClick runs
                // the click listener only when neither it nor a link took it.
                if (!callbacks.handleTap(e) && !tapLink(e.getX(), e.getY())) {
                    performClick();
                }
                return true;
            }
        });
        setBackgroundColor(Color.LTGRAY);
    }

    public Callbacks getCallbacks() {
        return callbacks;
    }

    public void setScrollHandle(ScrollHandle scrollHandle) {
        this.scrollHandle = scrollHandle;
    }

    public void setLinkHandler(LinkHandler linkHandler) {
        this.linkHandler = linkHandler;
    }

    /** Shows the document from its first page. */
    public void load(AbsPdfFile pdfFile) {
        this.pdfFile = pdfFile;
        offsetY = 0;
        // With currentPage reset, the scrollToOffset inside layoutPages reports page 0 as a change
        // even when the previous document was also on page 0.
        currentPage = -1;
        // Before the view is measured its width is 0, so all heights are 0 until onSizeChanged
        // lays the pages out again.
        layoutPages();
        // Sent after layout, so the listener already sees the page count and positions.
        callbacks.notifyLoadComplete(pdfFile);
    }

    public int getPageCount() {
        return pdfFile == null ? 0 : pdfFile.getPageCount();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** Scrolls so that the page's top is at the view's top, as far as the document allows. */
    public void jumpTo(int page) {
        if (page >= 0 && page < pageTops.length) {
            // Without this, a running fling would overwrite the jump on its next computeScroll
            // frame.
            scroller.forceFinished(true);
            scrollToOffset(pageTops[page]);
        }
    }

    @Override
    public void onScroll(int page) {
        jumpTo(page);
    }

    public void recycle() {
        // Queued renders are dropped, and requestRender refuses new work from now on, since an
        // executor can't be restarted.
        renderExecutor.shutdownNow();
        synchronized (pageBitmaps) {
            pageBitmaps.clear();
        }
        pdfFile = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bitmaps were rendered at the old width, so they go when it changes. A change of height
        // alone keeps them, because page heights depend only on the width.
        if (w != oldw) {
            synchronized (pageBitmaps) {
                pageBitmaps.clear();
            }
        }
        layoutPages();
    }

    /** Page heights at the view's width, and where each page starts. */
    private void layoutPages() {
        int count = getPageCount();
        pageTops = new float[count];
        pageHeights = new float[count];
        float top = 0;
        for (int i = 0; i < count; i++) {
            Size size = pdfFile.getPageSize(i);
            pageTops[i] = top;
            // Height scales with width, so a 612x792 page at a width of 1080 is 1080*792/612 =
            // 1397.6 px tall. A page of zero width gets height 0 instead of a division by zero.
            pageHeights[i] = size.getWidth() == 0 ? 0 : getWidth() * (float) size.getHeight() / size.getWidth();
            top += pageHeights[i] + pageSpacing;
        }
        // Takes back the spacing added after the last page; with no pages, max keeps the height at
        // 0.
        documentHeight = Math.max(0, top - pageSpacing);
        // Clamps the old offset to the new layout and updates the current page.
        scrollToOffset(offsetY);
    }

    private float maxOffset() {
        // A document shorter than the view gives 0, so it can't scroll.
        return Math.max(0, documentHeight - getHeight());
    }

    private void scrollToOffset(float offset) {
        offsetY = Math.max(0, Math.min(maxOffset(), offset));
        // The page at the view's middle is the current one. For example, with a height of 1920, an
        // offset of 1000 and tops 0, 1418.6 and 2837.2, y 1960 picks page 1.
        int page = pageAt(offsetY + getHeight() / 2f);
        if (page >= 0) {
            // Sent on every scroll step; the page-change notice below goes out only when the page
            // differs.
            callbacks.notifyPageScroll(page);
            if (page != currentPage) {
                currentPage = page;
                if (scrollHandle != null) {
                    scrollHandle.setPage(page);
                }
                callbacks.notifyPageChanged(page, getPageCount());
            }
        }
        invalidate();
    }

    /** The page at the document's y, or the nearest one above it; -1 when there is no page. */
    private int pageAt(float documentY) {
        int page = pageTops.length - 1;
        // Linear walk from the last page down. Stopping at 0 makes a y above the first page give
        // 0; an empty layout gives -1.
        while (page > 0 && pageTops[page] > documentY) {
            page--;
        }
        return page;
    }

    private boolean tapLink(float x, float y) {
        int page = pageAt(offsetY + y);
        // A width of 0 would make the scale below a division by zero.
        if (page < 0 || linkHandler == null || getWidth() == 0) {
            return false;
        }
        // Converts view pixels into the page size's units. For example, a page 612 wide shown at
        // 1080 px gives a scale of 0.567, so a tap at x 540 lands at page x 306.
        float scale = pdfFile.getPageSize(page).getWidth() / (float) getWidth();
        float pageX = x * scale;
        float pageY = (offsetY + y - pageTops[page]) * scale;
        // The first link whose bounds hold the point wins; pageY is measured down from the page's
        // top.
        for (PdfDocument.Link link : pdfFile.getPageLinks(page)) {
            if (link.getBounds().contains(pageX, pageY)) {
                linkHandler.handleLinkTap(new LinkTapEvent(link));
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector gets the event first; the base View handles it only when the detector
        // returns false.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the fling ends, which stops the frame loop.
        if (scroller.computeScrollOffset()) {
            scrollToOffset(scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int page = 0; page < pageTops.length; page++) {
            float top = pageTops[page] - offsetY;
            // A page is off screen when its top is below the view's bottom or its bottom is above
            // the view's top. Between one and two screen heights away it keeps its bitmap, so a
            // short scroll back needs no new render.
            if (top > getHeight() || top + pageHeights[page] < 0) {
                // pages more than a screen away give their bitmaps back
                if (top > 2 * getHeight() || top + pageHeights[page] < -getHeight()) {
                    synchronized (pageBitmaps) {
                        pageBitmaps.remove(page);
                    }
                }
                continue;
            }
            // The bitmap is stretched to these bounds, which covers the height lost when it was
            // truncated to int for rendering.
            RectF bounds = new RectF(0, top, getWidth(), top + pageHeights[page]);
            Bitmap bitmap;
            synchronized (pageBitmaps) {
                bitmap = pageBitmaps.get(page);
            }
            if (bitmap == null) {
                paint.setColor(Color.WHITE);
                canvas.drawRect(bounds, paint);
                // Called on every draw while the bitmap is missing; renderingPages turns the
                // repeats into no-ops.
                requestRender(page, getWidth(), (int) pageHeights[page]);
            } else {
                canvas.drawBitmap(bitmap, null, bounds, paint);
            }
        }
    }

    private void requestRender(final int page, final int width, final int height) {
        // A zero size would make createBitmap throw, and execute after shutdown would be rejected.
        // The add returns false when the page is already queued.
        if (width <= 0 || height <= 0 || renderExecutor.isShutdown() || !renderingPages.add(page)) {
            return;
        }
        // Captured now, so a render uses the document that was current when it was asked for.
        final AbsPdfFile file = pdfFile;
        renderExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Two bytes a pixel with no alpha; a 1080x1397 page takes about 3 MB.
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                Throwable error = null;
                try {
                    file.openPage(page);
                    file.renderPageBitmap(bitmap, page, true);
                } catch (PageRenderingException e) {
                    error = e;
                }
                onPageRendered(page, error == null ? bitmap : null, error);
            }
        });
    }

    private void onPageRendered(final int page, final Bitmap bitmap, final Throwable error) {
        // Posting moves the result to the UI thread, where renderingPages and the callbacks are
        // touched.
        post(new Runnable() {
            @Override
            public void run() {
                // Removed on success and failure alike, so a page still without a bitmap is asked
                // for again on a later draw.
                renderingPages.remove(page);
                if (error != null) {
                    callbacks.handlePageError(page, error);
                    return;
                }
                synchronized (pageBitmaps) {
                    pageBitmaps.put(page, bitmap);
                }
                if (!rendered) {
                    rendered = true;
                    callbacks.onRender(getPageCount());
                }
                // Redraws so that onDraw picks up the new bitmap.
                invalidate();
            }
        });
    }
}
