/*
 * Draws a magnifier: a circle showing the source bitmap and a contour enlarged by zoomFactor
 * around a center point, shifted up by 80dp. setSource stores the bitmap and scan info and derives
 * rotation and scale from the current view size. setCenterAndPoints or setPoint supply the center
 * and contour and request a redraw. onDraw renders image and contour into an offscreen layer,
 * erases everything outside the circle, composites the layer, then strokes a ring around the
 * circle. Nothing is drawn until both a bitmap and a center are set.
 */
package com.cybezo.cv.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.cybezo.cv.model.PointD;
import com.cybezo.cv.model.ScanInfo;
import com.cybezo.cv.tools.Debug;
import com.cybezo.cv.tools.SysUtils;
import com.cybezo.scan.R;

import java.util.List;

public class DotZoomView extends View {

    private Debug logger = new Debug(DotZoomView.class.getSimpleName());

    private ScanInfo scanInfo;

    private Bitmap bitmap;

    /**
     * Offsets added when placing the magnified content. baseY is negative unless the top padding
     * exceeds 80dp, which moves image, contour and circle above the center point.
     */
    float baseX;
    float baseY;
    /**
     * Fit ratio of the rotated bitmap in the padded view, multiplied by zoomFactor; only
     * recomputed through setSource.
     */
    float scale;
    private int rotation;

    private int viewWidth;
    private int viewHeight;
    private List<PointD> points;
    final float zoomFactor = 2.5f;//放大倍率
    private PointD center;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * DST_OUT clears destination pixels wherever the source paints; drawOverlay uses it to cut the
     * layer down to the circle.
     */
    private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    private Matrix matrix = new Matrix();
    Path contourPath = new Path();
    Path clipPath = new Path();
    /**
     * Canvas size captured on each onDraw, bounding the offscreen layer.
     */
    int layerWidth;
    int layerHeight;

    public DotZoomView(Context context) {
        super(context);
    }

    public DotZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DotZoomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Uses the view size at the moment of the call, and does nothing until both scan info and
     * bitmap are set.
     */
    private void updateScale() {
        if (scanInfo == null || bitmap == null) return;
        rotation = scanInfo.getAngle().getValue();
        viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int srcWidth;//原图宽度
        int srcHeight;//原图高度
        // A quarter turn swaps the bitmap's width and height on screen; any other angle keeps
        // them.
        if (rotation == 90 || rotation == 270) {
            srcWidth = bitmap.getHeight();
            srcHeight = bitmap.getWidth();
        } else {
            srcWidth = bitmap.getWidth();
            srcHeight = bitmap.getHeight();
        }

        //放大比例
        scale = 1.0f * Math.min(viewWidth * 1.0f / srcWidth, viewHeight * 1.0f / srcHeight) * zoomFactor;

        //起始位置，纵向上移 80
        baseX = getPaddingLeft();
        baseY = getPaddingTop() - SysUtils.dp2px(getContext(), 80);
    }

    /**
     * Image and contour go into an offscreen layer so that the mask erases only them, not what is
     * already on the canvas; drawOverlay restores the layer with count.
     */
    private void drawContent(Canvas canvas) {
        final int count = canvas.saveLayer(0, 0, layerWidth, layerHeight, paint, Canvas.ALL_SAVE_FLAG);
        drawImage(canvas);
        drawContour(canvas);
        drawOverlay(canvas, count);
    }

    /**
     * 绘制遮罩和取景框
     */
    private void drawOverlay(Canvas canvas, int count) {
        // Reset drops the stroke style, colour and width left by drawContour.
        paint.reset();
        paint.setAntiAlias(true);

        //绘制遮罩
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        clipPath.reset();
        // With even-odd filling, the full canvas rectangle plus the circle gives only the area
        // outside the circle.
        clipPath.setFillType(Path.FillType.EVEN_ODD);
        clipPath.addRect(0, 0, canvas.getWidth(), canvas.getHeight(), Path.Direction.CW);
        clipPath.addCircle(
                (float) center.x, (float) center.y + baseY,
                SysUtils.dp2px(getContext(), 61.5F), Path.Direction.CW);
        // Painting that area with DST_OUT erases the layer outside the circle; the mode is cleared
        // afterwards so later draws paint normally.
        paint.setXfermode(xfermode);
        canvas.drawPath(clipPath, paint);
        paint.setXfermode(null);

        // Composites the cut layer onto the canvas. The ring is drawn after this step so the mask
        // cannot erase it.
        canvas.restoreToCount(count);

        //绘制取景框
        paint.setStyle(Paint.Style.STROKE);
        // The ring keeps the white colour set for the mask.
        paint.setStrokeWidth(SysUtils.dp2px(getContext(), 3));
        canvas.drawCircle((float) center.x, (float) center.y + baseY,
                SysUtils.dp2px(getContext(), 61.5F), paint);
    }

    //绘制图片本身
    private void drawImage(Canvas canvas) {
        // Centers the bitmap on the origin so that rotation and scaling happen about its middle,
        // then moves it into place.
        matrix.reset();
        matrix.preTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postRotate(rotation);//适用角度变换
        matrix.postScale(scale, scale);
        //平移
        double tX = center.x * (zoomFactor - 1) - viewWidth * (zoomFactor - 1) / 2;
        double tY = center.y * (zoomFactor - 1) - viewHeight * (zoomFactor - 1) / 2;
        matrix.postTranslate(baseX + viewWidth / 2f - (float) tX, baseY + viewHeight / 2f - (float) tY);//位移
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    /**
     * 绘制contour
     */
    private void drawContour(Canvas canvas) {
        // Contour points use the image's mapping, p*zoomFactor - center*(zoomFactor-1). They add
        // baseY vertically but no baseX. The first point starts the path and each later one
        // extends it.
        if (points == null) return;
        //平移
        float offsetX = (float) (center.x * (zoomFactor - 1));
        float offsetY = (float) (center.y * (zoomFactor - 1));
        contourPath.reset();
        boolean isFrist = true;
        //放大
        for (PointD point : points) {
            double x =
                    point.x * zoomFactor
                            - offsetX;
            double y =
                    point.y * zoomFactor
                            - offsetY + baseY;
            if (isFrist) {
                contourPath.moveTo((float) x, (float) y);
                isFrist = false;
            } else {
                contourPath.lineTo((float) x, (float) y);
            }
        }
        contourPath.close();
        paint.setColor(ContextCompat.getColor(getContext(), R.color.select_line));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(SysUtils.dp2px(getContext(), 2.5F));
        canvas.drawPath(contourPath, paint);
    }


    /**
     * Stores both references as given, without copying; postInvalidate lets this be called off the
     * UI thread.
     */
    public void setCenterAndPoints(PointD center, List<PointD> points) {
        this.center = center;
        this.points = points;
        postInvalidate();
    }

    /**
     * Centres the magnifier on point, in view coordinates; null leaves nothing to draw.
     */
    public void setPoint(org.opencv.core.Point point) {
        this.center = point == null ? null : new PointD(point.x, point.y);
        postInvalidate();
    }

    public void setHidden(boolean hidden) {
        setVisibility(hidden ? INVISIBLE : VISIBLE);
    }

    /**
     * Rotation and scale are derived here from the view size at this moment.
     */
    public void setSource(ScanInfo scanInfo, Bitmap bitmap) {
        this.scanInfo = scanInfo;
        this.bitmap = bitmap;
        updateScale();
    }

    /**
     * Returns early without a bitmap or center, since drawImage and drawOverlay both read them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || center == null) return;
        logger.log("绘制放大镜");
        layerWidth = canvas.getWidth();
        layerHeight = canvas.getHeight();
        paint.reset();
        paint.setAntiAlias(true);
        drawContent(canvas);
        logger.logEnd("绘制放大镜");
    }
}
