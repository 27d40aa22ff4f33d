/*
 * Draws a horizontal strip of PDF page thumbnails and lets a touch along it choose a page. Nothing
 * is drawn or handled until setupWithFile stores the file, sizes every thumbnail, picks which
 * pages fit and starts a render thread. onDraw paints cached bitmaps or white placeholders and
 * queues missing pages; PdfRenderThread fills bitmapCache and onBitmapRendered posts a redraw. The
 * current page is drawn last, a quarter larger, and a touch maps its x position proportionally to
 * a page.
 */
package com.cybezo.decoder.pdf.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.cybezo.decoder.R;
import com.cybezo.decoder.pdf.source.AbsPdfFile;
import com.cybezo.decoder.utils.UIHelper;
import com.shockwave.pdfium.util.Size;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThumbSeekScrollHandle extends View implements ScrollHandle {

    /**
     * Thumbnail width for the most common page aspect ratio at thumbHeight; computeThumbSize uses
     * it as the minimum width of every thumbnail.
     */
    private int dominantWidth;
    private final int thumbPadding;
    private final int thumbHeight;
    private Paint paint;

    private int pageCount;
    /**
     * Index of the highlighted page, set by setPage or by touches and drawn on top of the strip.
     */
    private int currentPage = 0;

    /**
     * Strip width cached at the end of updateLayout for touch handling.
     */
    private int drawWidth = 0;
    private ArrayList<Integer> pageList = null;
    /**
     * Thumbnail size of every page, indexed by page number, so it covers all pages even when
     * pageList is a sample.
     */
    private List<Size> pageSizes;
    /**
     * Thumbnails keyed by page number, filled by the render thread and read while drawing.
     */
    SparseArray<Bitmap> bitmapCache = new SparseArray<>();

    public ThumbSeekScrollHandle(Context context) {
        this(context, null);
    }

    public ThumbSeekScrollHandle(Context context, AttributeSet attrs) {
        super(context, attrs);

        setClickable(true);
        pageList = new ArrayList<>();
        pageSizes = new ArrayList<>();
        // Created but not started; an unstarted thread is not alive, so the first queueRender or
        // setupWithFile replaces it with a started one.
        renderThread = new PdfRenderThread(this);

        paint = new Paint();
        paint.setColor(Color.WHITE);

        setBackgroundColor(context.getResources().getColor(R.color.decoder_preview_bottom_bg));
        thumbHeight = UIHelper.dpToPx(context, 28f);
        thumbPadding = UIHelper.dpToPx(context, 4f);
    }

    private Size computeThumbSize(Size size) {
        // The page is scaled to thumbHeight with integer division, then widened to at least
        // dominantWidth; e.g. thumbHeight 56 gives 42 for a 600x800 page and 74 for 800x600.
        float thumbWidth = Math.max((float) (size.getWidth() * thumbHeight / size.getHeight()), dominantWidth);
        return new Size((int) thumbWidth, thumbHeight);
    }

    // order 0: tasks are taken from the first queued page
    RenderingTaskQueue<RenderInfo> renderTaskQueue = new RenderingTaskQueue<>(5, 0);
    /**
     * Checked by the render thread before each task; release sets it and nothing here clears it,
     * so any thread started afterwards exits at once.
     */
    boolean stopRendering = false;
    private PdfRenderThread renderThread;

    private void queueRender(int pageNumber, int width, int height) {

        // A page already waiting is not queued twice; the queue holds at most five pages, and
        // offering a sixth drops the oldest waiting one.
        if (!renderTaskQueue.contains(pageNumber)) {
            RenderInfo renderInfo = new RenderInfo(pageNumber, width, height);
            renderTaskQueue.offer(renderInfo, pageNumber);
            if (renderThread == null || !renderThread.isAlive()) {
                renderThread = new PdfRenderThread(this);
                renderThread.start();
            }
        }
    }

    class RenderInfo {
        RenderInfo(int pageNum, int width, int height) {
            this.pageNumber = pageNum;
            this.width = width;
            this.height = height;
            // drawPosition is still 0 when the constructor body runs, so bounds is always (0, 0,
            // width, height); the render thread sizes its bitmap from it.
            bounds = new Rect(0, drawPosition, width, drawPosition + height);
        }

        public int pageNumber;
        public int width;
        public int height;
        int drawPosition = 0;
        Rect bounds;

    }

    private OnScrollListener scrollListener;

    public interface OnScrollListener {

        void onScroll(int page);

    }

    private boolean hasPdfFile() {
        return pdfFile != null;
    }

    private int getLeftOffset() {
        // Centers the strip between the paddings: the left padding plus half of the width left
        // over after the padding and the strip.
        return getPaddingLeft() + (getMeasuredWidth() - getPaddingLeft() - getDrawWidth() - getPaddingRight()) / 2;
    }

    /**
     * Needs the view's width: without one the sampling below would never fit; onSizeChanged lays
     * the strip out again once there is one.
     */
    private void updateLayout() {
        if (hasPdfFile() && getViewWidth() > 0) {
            // Must run first, since computeThumbSize reads dominantWidth.
            computeDominantWidth();

            pageSizes.clear();
            for (int i = 0; i < pdfFile.getPageCount(); i++) {
                Size size = pdfFile.getPageSize(i);
                size = computeThumbSize(size);
                pageSizes.add(size);
            }
            if (pageCount > 0) {
                pageList.clear();

                float totalWidth = 0;
                for (Size size : pageSizes) {
                    totalWidth += size.getWidth();
                }
                // Every page is shown when widths plus padding on both sides stay under the width;
                // e.g. ten 42 px thumbnails with 8 px padding take 420 + 160 = 580 px, under 1080.
                if (totalWidth + 2 * thumbPadding * pageCount < getViewWidth()) {
                    for (int i = 0; i < pageCount; i++) {
                        pageList.add(i);
                    }
                } else {
                    // Otherwise pages are sampled evenly: the number of slots is estimated from
                    // the average width, then reduced one at a time until the strip fits, or
                    // holds only the last page.
                    float averagePageWidth = (totalWidth) / pageCount;
                    // Example: 100 pages of 42 px with 8 px padding in 1080 px give 18.6 slots;
                    // the first pass holds 19 pages at 1102 px, too wide, the second 18 pages at
                    // 1044 px, which fits.
                    float totalSlots = getViewWidth() / (averagePageWidth + 2 * thumbPadding);

                    do {
                        pageList.clear();
                        float slotSize = (pageCount - 1f) / (totalSlots - 1f);

                        float step = 0f;
                        for (int j = 0; j < totalSlots - 1; j++) {
                            int rounded = Math.round(step);
                            if (rounded < pageCount) {
                                pageList.add(rounded);
                            }
                            step += slotSize;
                        }
                        pageList.add(pageCount - 1); //make sure that last page is added

                        totalSlots--;
                    } while (getDrawWidth() > getViewWidth() && pageList.size() > 1);
                }

                drawWidth = getDrawWidth();
            }
        }
    }

    private int getDrawWidth() {
        float totalWidth = 0;
        for (Integer i : pageList) {
            totalWidth += pageSizes.get(i).getWidth() + 2 * thumbPadding;
        }
        return (int) totalWidth;
    }

    private int getViewWidth() {

        int viewWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        // Usable width is capped at 1080 px, so on wider views the strip stays at most that wide
        // and getLeftOffset centres it.
        return (viewWidth <= 1080 ? viewWidth : 1080);
    }

    private void computeDominantWidth() {
        float[] aspectRatios = new float[pdfFile.getPageCount()];
        for (int i = 0; i < pdfFile.getPageCount(); i++) {
            Size size = pdfFile.getPageSize(i);
            // Pages in the same proportion share one key even at different sizes, since float
            // division rounds equal quotients identically.
            aspectRatios[i] = (float) size.getWidth() / size.getHeight();
        }
        Map<Float, Integer> occurrences = new HashMap<>();
        for (float aspectRatio : aspectRatios) {
            if (occurrences.containsKey(aspectRatio)) {
                occurrences.put(aspectRatio, occurrences.get(aspectRatio) + 1);
            } else {
                occurrences.put(aspectRatio, 1);
            }
        }
        // A document with no pages makes this index throw. Switching only on a strictly higher
        // count keeps the first page's ratio on a tie; e.g. ratio 0.75 with thumbHeight 56 gives a
        // dominant width of 42.
        float ratio = aspectRatios[0];
        for (float candidate : occurrences.keySet()) {
            if (occurrences.get(candidate) > occurrences.get(ratio)) {
                ratio = candidate;
            }
        }
        dominantWidth = (int) (thumbHeight * ratio);
    }

    public void release() {
        // The render thread ends after its current task, and clearing the cache leaves later draws
        // with placeholders.
        stopRendering = true;
        bitmapCache.clear();
    }

    @Override
    public void setPage(int position) {
        if (currentPage != position) {
            currentPage = position;
            invalidate();
        }
    }

    void onBitmapRendered(Bitmap bitmap, Rect pageRect, int pageNumber, int thumbWidth, int thumbHeight) {
        // Called on the render thread, so the redraw is posted to the UI thread, where onDraw
        // reads the new bitmap from the cache.
        post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }


    protected void drawPageThumb(Canvas canvas, int position) {
        Bitmap bitmap = null;

        // Centres the enlarged thumbnail, 1.25 times thumbHeight tall, vertically in the view.
        int rel_y = (getMeasuredHeight() - (int) (thumbHeight * 1.25F)) / 2;
        int rel_x = 0;

        // When every page is shown, the current page's slot is found by summing the widths and
        // paddings of the slots before it.
        if (pageList.size() == pageCount) {

            rel_x = getLeftOffset() + thumbPadding;
            for (int i = 0; i < pageList.size() && pageList.get(i) < position; i++) {
                rel_x += pageSizes.get(pageList.get(i)).getWidth() + 2 * thumbPadding;
            }
        } else {
            // With a sample the position is proportional; e.g. page 50 of 100 on a 1044 px strip
            // starts 522 px in, and multiplying first keeps the integer division from truncating
            // to 0.
            rel_x = getLeftOffset() + (getDrawWidth() * position / pageCount);
        }

        Rect thumbRect = pdfFile.getPageThumbRect(position, thumbHeight);
        int pageThumbBmpWidth = (int) (thumbRect.width() * 1.25F);
        int pageThumbBmpHeight = (int) (thumbRect.height() * 1.25F);
        int topMargin = rel_y;
        // Centres the enlarged rectangle on the page's slot by shifting it left by half the extra
        // width, then keeps it within the view's left edge and the strip's right end.
        int leftMargin = rel_x - ((pageThumbBmpWidth - pageSizes.get(position).getWidth()) / 2);
        if (leftMargin < 0) {
            leftMargin = 0;    //Normalize to left padding
        } else if (leftMargin + pageThumbBmpWidth > getLeftOffset() + getDrawWidth())//right overflow
        {
            leftMargin = getLeftOffset() + getDrawWidth() - pageThumbBmpWidth;   //Normalize to right padding
        }
        bitmap = bitmapCache.get(position);
        // The whole cached thumbnail, scaled up into the larger rectangle.
        Rect src = bitmap == null ? null : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect pageThumbRect = new Rect(leftMargin, topMargin, leftMargin + pageThumbBmpWidth, topMargin + pageThumbBmpHeight);

        if (bitmap == null || bitmap.isRecycled()) {
            // A missing thumbnail is rendered at slot size and shown as a white placeholder until
            // the posted redraw.
            queueRender(position, pageSizes.get(position).getWidth(), pageSizes.get(position).getHeight());
            canvas.drawRect(pageThumbRect, paint);
        } else
            canvas.drawBitmap(bitmap, src, pageThumbRect, paint);
    }


    AbsPdfFile pdfFile;

    public void setupWithFile(AbsPdfFile pdfFile) {
        this.pdfFile = pdfFile;
        // pageCount must be set before updateLayout, which reads it.
        this.pageCount = pdfFile.getPageCount();

        updateLayout();

        // A thread that has ended cannot start again, so a new one is made, as queueRender does.
        if (!renderThread.isAlive()) {
            renderThread = new PdfRenderThread(this);
            renderThread.start();
        }
        invalidate();
    }

    public boolean isHandleVisible() {
        return getVisibility() == VISIBLE;
    }

    public void showHandle() {
        setVisibility(VISIBLE);
    }

    public void hideHandle() {
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = null;

        if (hasPdfFile()) {

            // Each following thumbnail moves on by the previous one's width plus both paddings.
            int rel_x = getLeftOffset() + thumbPadding;
            int rel_y = (getMeasuredHeight() - thumbHeight) / 2;

            for (int i = 0; i < pageList.size(); i++) {
                int pageNum = pageList.get(i);
                if (i > 0) {
                    rel_x += pageSizes.get(pageList.get(i - 1)).getWidth() + 2 * thumbPadding;
                }

                bitmap = bitmapCache.get(pageNum);
                Rect rectHorizontalAligned = null;

                // A thumbnail exactly dominantWidth wide, including pages widened to it, is drawn
                // at the width from getPageThumbRect and centred in its slot; others fill their
                // slot.
                if (pageSizes.get(pageNum).getWidth() == dominantWidth) {
                    Rect pageThumbRect = pdfFile.getPageThumbRect(pageNum, thumbHeight);

                    int leftMargin = ((dominantWidth - pageThumbRect.width()) / 2) + rel_x;
                    int rightMargin = leftMargin + pageThumbRect.width();
                    int bottomMargin = rel_y + thumbHeight;

                    rectHorizontalAligned = new Rect(leftMargin, rel_y, rightMargin, bottomMargin);
                } else
                    rectHorizontalAligned = new Rect(rel_x, rel_y, rel_x + pageSizes.get(pageNum).getWidth(), rel_y + thumbHeight);

                if (bitmap == null || bitmap.isRecycled()) {
                    queueRender(pageNum, pageSizes.get(pageNum).getWidth(), pageSizes.get(pageNum).getHeight());
                    canvas.drawRect(rectHorizontalAligned, paint);
                } else
                    canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rectHorizontalAligned, paint);

            }
            // Drawn after the strip so the enlarged current page sits on top.
            drawPageThumb(canvas, currentPage);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateLayout();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasPdfFile()) {
            return super.onTouchEvent(event);
        }
        // Where the strip is drawn, so a touch finds the page under it.
        int leftOffset = getLeftOffset();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Touches outside the strip are consumed without changing the page.
                if (event.getX() < leftOffset || event.getX() > drawWidth + leftOffset)
                    return true;
                // The fraction of the strip left of the touch picks the page; e.g. 522 px into a
                // 1044 px strip of 100 pages gives page 50, and a touch at the right edge gives
                // pageCount, clamped below.
                currentPage = (int) ((event.getX() - leftOffset) / drawWidth * pageCount);
                if (currentPage < 0) {
                    currentPage = 0;
                } else if (currentPage >= pageCount) {
                    currentPage = pageCount - 1;
                }
                // The listener hears every down and move inside the strip, even when the page has
                // not changed.
                if (scrollListener != null) {
                    scrollListener.onScroll(currentPage);
                }
                postInvalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                return true;
        }

        return super.onTouchEvent(event);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }
}
