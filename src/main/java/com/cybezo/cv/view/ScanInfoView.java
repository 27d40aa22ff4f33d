/*
 * Draws the same kind of quadrilateral as the surface overlay, but on the UI thread inside onDraw.
 * It draws a translucent filled and stroked quad through currentPoints, then an optional thumbnail
 * at the top-left. computeScroll moves each current corner along its Scroller while it runs. Once
 * that Scroller has finished, it snaps the corner to the matching origin corner and requests
 * another draw.
 */
package com.cybezo.cv.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;

import com.cybezo.cv.model.PointD;
import com.cybezo.cv.tools.SysUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ScanInfoView extends View {

    Paint strokePaint;
    private Paint fillPaint;

    private Bitmap thumbnail;

    /**
     * Rest positions each corner takes once its Scroller finishes; matched to currentPoints and
     * scrollers by index.
     */
    private final List<PointD> originPoints = new ArrayList<>();
    private final List<PointD> currentPoints = new ArrayList<>();

    private final List<Scroller> scrollers = new ArrayList<>();

    private final AtomicInteger pendingCount = new AtomicInteger(0);

    int viewWidth;
    int viewHeight;
    /**
     * Divisor applied to every coordinate in drawQuad; 1 draws coordinates as given.
     */
    float scale = 1;

    public ScanInfoView(Context context) {
        super(context);
    }

    public ScanInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScanInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScanInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 绘制四边形
     */
    private void drawQuad(Canvas canvas, List<PointD> points) {
        // Nothing is drawn unless exactly four corners are given.
        if (canvas == null || points == null || points.size() != 4) {
            return;
        }

        if (strokePaint == null) {
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setColor(Color.parseColor("#3296FF"));
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(SysUtils.dp2px(getContext(), 2.5f));
        }

        if (fillPaint == null) {
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setColor(Color.parseColor("#3296FF"));
            // (int)(255 * 0.35f) gives 89, a denser fill than the surface view's 76.
            fillPaint.setAlpha((int) (255 * 0.35f));
        }

        Path path = new Path();
        // Each coordinate is divided by scale before drawing.
        path.moveTo((float) points.get(0).x / scale, (float) points.get(0).y / scale);
        path.lineTo((float) points.get(1).x / scale, (float) points.get(1).y / scale);
        path.lineTo((float) points.get(2).x / scale, (float) points.get(2).y / scale);
        path.lineTo((float) points.get(3).x / scale, (float) points.get(3).y / scale);
        path.close();

        // 绘制填充区域
        canvas.drawPath(path, fillPaint);

        // 绘制边框
        canvas.drawPath(path, strokePaint);
    }


    @Override
    public void computeScroll() {
        super.computeScroll();
        // The lists are indexed together, so currentPoints and originPoints need at least as many
        // entries as scrollers.
        if(scrollers.isEmpty() || currentPoints.isEmpty() || originPoints.isEmpty()) {
            return;
        }
        for (int i = 0; i < scrollers.size(); i++) {
            Scroller scroller = scrollers.get(i);
            PointD currentPoint = currentPoints.get(i);
            PointD originPoint = originPoints.get(i);
            // computeScrollOffset returns false once a scroll is done, and the corner then jumps
            // to its origin. Scroller positions are ints, so animated corners sit on whole pixels.
            if (scroller.computeScrollOffset()) {
                // 更新当前点位置
                int x = scroller.getCurrX();
                int y = scroller.getCurrY();
                currentPoint.x = x;
                currentPoint.y = y;
            } else {
                currentPoint.x = originPoint.x;
                currentPoint.y = originPoint.y;
            }
        }
        // Invalidating schedules another draw, which calls computeScroll again. Redraws therefore
        // continue every frame while all three lists are non-empty.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The quad is drawn first, with the thumbnail unscaled on top at 0,0.
        if (!currentPoints.isEmpty()) {
            drawQuad(canvas, currentPoints);
        }
        if (thumbnail != null && !thumbnail.isRecycled()) {
            canvas.drawBitmap(thumbnail, 0, 0, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getWidth and getHeight here give the size from the last layout, not the width and height
        // just measured.
        viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
    }

    public void setThumbnail(Bitmap thumbnail) {
        // invalidate has to be called on the UI thread.
        this.thumbnail = thumbnail;
        invalidate();
    }
}
