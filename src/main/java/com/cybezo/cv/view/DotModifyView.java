/*
 * Lets the user drag four corner dots over a photo that is shown turned and fitted. setScanInfo
 * builds photoToView, a matrix that centres the photo on the origin, turns it by the page's angle,
 * scales it to fit the padded view and moves it to the view's centre. It then maps the page's
 * corners and the photo's outline through that matrix. Touches drag the nearest dot, clamped to
 * the outline, and report to the listener. applyDots maps the dots back through the inverse
 * matrix. setScanInfo redraws with postInvalidate, which works from any thread, and the view's
 * monitor guards the dots.
 */
package com.cybezo.cv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cybezo.cv.model.PointD;
import com.cybezo.cv.model.PointInfo;
import com.cybezo.cv.model.ScanInfo;
import com.cybezo.cv.tools.SysUtils;
import com.cybezo.opencv.OpenCvUtils;

import org.opencv.core.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * The four corner dots of a page, drawn over the page's photo as PreviewImageView shows it (turned
 * by the page's angle, fitted and centred), to be dragged into place. Dots are kept in view
 * coordinates; applyDots writes them back to the page in the photo's coordinates.
 */
public class DotModifyView extends View {

    public interface OnDotChangeListener {
        /** A dot was picked up at point. */
        void onDotTouched(Point point);

        /** The dot index was let go at point. */
        void onDotChanged(int index, Point point);

        /** The picked dot moved to point. */
        void onMove(Point point);
    }

    /**
     * Dots in view pixels, in the page's corner order: dot i joins dot i + 1, and dot 3 joins back
     * to dot 0.
     */
    private final Point[] dots = new Point[4];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ScanInfo scanInfo;
    private Matrix photoToView;
    private OnDotChangeListener listener;
    /**
     * Index of the dot being dragged, or -1 when none is.
     */
    private int touchedDot = -1;
    /**
     * The photo's edges in view pixels; dragged dots are held inside them.
     */
    private float minX, minY, maxX, maxY;

    public DotModifyView(Context context) {
        super(context);
    }

    public DotModifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DotModifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnDotChangeListener(OnDotChangeListener listener) {
        this.listener = listener;
    }

    /** Places the dots on the page's corners, or on the photo's when it has none. Needs a laid out view. */
    public synchronized void setScanInfo(ScanInfo scanInfo) {
        this.scanInfo = scanInfo;
        double width = scanInfo.getSize().width;
        double height = scanInfo.getSize().height;
        int angle = scanInfo.getAngle().getValue();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        boolean sideways = angle == 90 || angle == 270;
        // When the photo is turned a quarter, its width lies along the view's height. Example: a
        // 3000x4000 photo at 90 degrees in a 1000x1500 view gives min(1000 / 4000, 1500 / 3000) =
        // 0.25.
        float scale = (float) Math.min(viewWidth / (sideways ? height : width), viewHeight / (sideways ? width : height));
        photoToView = new Matrix();
        // preTranslate moves the photo's centre to the origin first, so the turn and scale happen
        // about the centre.
        photoToView.preTranslate((float) -width / 2, (float) -height / 2);
        photoToView.postRotate(angle);
        photoToView.postScale(scale, scale);
        photoToView.postTranslate(viewWidth / 2f + getPaddingLeft(), viewHeight / 2f + getPaddingTop());

        // Photo corners clockwise from top-left, used as the dots for a fallBack page.
        float[] corners = {0, 0, (float) width, 0, (float) width, (float) height, 0, (float) height};
        // setPolygon clears fallBack only for exactly four points, which is why four are read
        // here.
        if (!scanInfo.isFallBack()) {
            List<PointD> points = scanInfo.getPolygon().getPoints();
            for (int i = 0; i < 4; i++) {
                corners[i * 2] = (float) points.get(i).x;
                corners[i * 2 + 1] = (float) points.get(i).y;
            }
        }
        // Two opposite photo corners. After the turn they may swap sides, hence the min and max
        // below.
        float[] bounds = {0, 0, (float) width, (float) height};
        photoToView.mapPoints(corners);
        photoToView.mapPoints(bounds);
        minX = Math.min(bounds[0], bounds[2]);
        maxX = Math.max(bounds[0], bounds[2]);
        minY = Math.min(bounds[1], bounds[3]);
        maxY = Math.max(bounds[1], bounds[3]);
        for (int i = 0; i < 4; i++) {
            dots[i] = new Point(corners[i * 2], corners[i * 2 + 1]);
        }
        postInvalidate();
    }

    /**
     * Writes the dots to the page as its corners, and marks the page corrected.
     *
     * @return false, leaving the page as it was, when the dots make no convex quad
     */
    public synchronized boolean applyDots() {
        if (scanInfo == null) {
            return false;
        }
        PointD[] viewPoints = new PointD[4];
        for (int i = 0; i < 4; i++) {
            viewPoints[i] = OpenCvUtils.toPointD(dots[i]);
        }
        // Convexity is tested in view coordinates. The mapping back only turns, scales and shifts,
        // which keeps a quad convex.
        if (!OpenCvUtils.isConvexQuad(viewPoints)) {
            return false;
        }
        Matrix viewToPhoto = new Matrix();
        // Undoes setScanInfo's mapping so the dots come out in photo pixels.
        photoToView.invert(viewToPhoto);
        List<PointD> points = new ArrayList<>();
        for (Point dot : dots) {
            float[] xy = {(float) dot.x, (float) dot.y};
            viewToPhoto.mapPoints(xy);
            points.add(new PointD(xy[0], xy[1]));
        }
        // setPolygon with four points also clears fallBack, so the page is no longer used whole.
        scanInfo.setPolygon(new PointInfo(points));
        scanInfo.setUnmodified(false);
        return true;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // There is nothing to draw until setScanInfo has placed the dots.
        if (dots[0] == null) {
            return;
        }
        paint.setColor(Color.parseColor("#3296FF"));
        paint.setStrokeWidth(SysUtils.dp2px(getContext(), 2));
        for (int i = 0; i < 4; i++) {
            Point next = dots[(i + 1) % 4];
            canvas.drawLine((float) dots[i].x, (float) dots[i].y, (float) next.x, (float) next.y, paint);
        }
        for (Point dot : dots) {
            canvas.drawCircle((float) dot.x, (float) dot.y, SysUtils.dp2px(getContext(), 8), paint);
        }
    }

    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {
        if (dots[0] == null) {
            return false;
        }
        // The touch is clamped to the photo's outline, so a dot can't leave the photo.
        Point point = new Point(Math.max(minX, Math.min(maxX, event.getX())), Math.max(minY, Math.min(maxY, event.getY())));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The dot is picked with the raw touch position, not the clamped point.
                touchedDot = nearestDot(event.getX(), event.getY());
                if (touchedDot >= 0 && listener != null) {
                    listener.onDotTouched(dots[touchedDot]);
                }
                // Returning false when no dot is near lets the gesture go elsewhere, and its later
                // MOVE and UP events then don't come here.
                return touchedDot >= 0;
            case MotionEvent.ACTION_MOVE:
                if (touchedDot >= 0) {
                    dots[touchedDot] = point;
                    if (listener != null) {
                        listener.onMove(point);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchedDot >= 0 && listener != null) {
                    listener.onDotChanged(touchedDot, dots[touchedDot]);
                }
                touchedDot = -1;
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** The dot within 32dp of (x, y), the nearest one first; -1 when none is. */
    private int nearestDot(float x, float y) {
        int nearest = -1;
        double best = SysUtils.dp2px(getContext(), 32);
        for (int i = 0; i < 4; i++) {
            double distance = Math.hypot(dots[i].x - x, dots[i].y - y);
            // The radius shrinks to each closer hit, so the nearest dot wins and a tie goes to the
            // later dot. For example, at 64px (32dp at density 2), a dot 50px away is taken, then
            // one 30px away replaces it.
            if (distance <= best) {
                best = distance;
                nearest = i;
            }
        }
        return nearest;
    }
}
