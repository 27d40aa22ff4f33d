/*
 * Draws a bitmap rotated by rotateAngle, scaled to the padded view area and centered in it. CENTER
 * fits the whole image, while FULL fills the area and crops the overflow. The ratio used by the
 * last draw is kept in drawScaleRatio and exposed through getDrawScaleRatio. The setters only
 * store values and do not request a redraw.
 */
package com.cybezo.cv.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class PreviewImageView extends View {

    public enum ScaleType {
        CENTER,//居中显示
        FULL,//全屏，可能会丢失部分内容
    }

    private Bitmap bitmap;
    private int rotateAngle;
    private Matrix matrix = new Matrix();
    private ScaleType scaleType = ScaleType.CENTER;

    public PreviewImageView(Context context) {
        super(context);
    }

    public PreviewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PreviewImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Centers the bitmap on the origin, rotates it, scales it, then moves it to the middle of the
     * padded area. Without a bitmap nothing is drawn and drawScaleRatio keeps its last value.
     */
    protected void drawImage(Canvas canvas, Paint paint) {
        if (bitmap != null) {
            int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            int srcWidth;
            int srcHeight;
            // A quarter turn swaps the on-screen width and height; other angles keep them.
            if (rotateAngle == 90 || rotateAngle == 270) {
                srcWidth = bitmap.getHeight();
                srcHeight = bitmap.getWidth();
            } else {
                srcWidth = bitmap.getWidth();
                srcHeight = bitmap.getHeight();
            }
            float wScale = 1.0f * viewWidth / srcWidth;
            float hScale = 1.0f * viewHeight / srcHeight;
            // Example: padded area 1000x1000 and bitmap 2000x1000 at 0 degrees give wScale 0.5 and
            // hScale 1.0. CENTER uses 0.5 and shows 1000x500, while FULL uses 1.0 and shows
            // 2000x1000 with half the width cut off.
            if (scaleType == ScaleType.CENTER) {
                drawScaleRatio = Math.min(wScale, hScale);
            } else {//FULL
                drawScaleRatio = Math.max(wScale, hScale);
            }
            //绘制图片本身
            matrix.reset();
            matrix.preTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
            matrix.postRotate(rotateAngle);//适用角度变换
            matrix.postScale(drawScaleRatio, drawScaleRatio);
            matrix.postTranslate(viewWidth / 2f + getPaddingLeft(), viewHeight / 2f + getPaddingTop());//位移
            canvas.drawBitmap(bitmap, matrix, paint);

        }
    }

    /**
     * Last ratio applied by drawImage; it stays 1 until the first draw with a bitmap.
     */
    private float drawScaleRatio = 1;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getDrawScaleRatio() {
        return drawScaleRatio;
    }

    public int getRotateAngle() {
        return rotateAngle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A null paint draws the bitmap with default settings.
        drawImage(canvas, null);
    }


    /**
     * Only stores the bitmap; the view shows it on its next draw.
     */
    public synchronized void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public synchronized void setRotateAngle(int rotateAngle) {
        this.rotateAngle = rotateAngle;
    }


    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }
}
