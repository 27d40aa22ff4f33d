/*
 * Animates a detected quadrilateral on a translucent surface. Each new set of four corners becomes
 * the target, and a background thread moves the drawn corners toward it in equal steps. About
 * every 22ms the thread draws a filled and stroked quad plus an optional thumbnail. The thread
 * starts on attach, waits while there is no surface or while paused, and exits after detach.
 * setPoints, reset and setThumbnail change shared state under separate locks and wake the thread
 * through frameLock, which also guards the surface holder.
 */
package com.cybezo.cv.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cybezo.cv.model.PointD;
import com.cybezo.cv.tools.SysUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 负责处理用于逐帧覆盖识别边界，简单覆盖帧集合，将坐标点一帧帧简单插值
 */
public class ScanInfoSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    //是否暂停
    private boolean paused = false;
    //是否进行了移除
    private boolean detached = false;

    /**
     * The media-overlay Z order puts this surface above a regular SurfaceView but below the
     * window. The translucent format lets cleared pixels show what lies beneath.
     */
    private void init() {
        SurfaceHolder holder = getHolder();
        setZOrderMediaOverlay(true);
        //设置PixelFormat为半透明
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        holder.addCallback(this);
    }

    //绘制画面的锁对象
    private final Object frameLock = new Object();
    //缩略图的锁
    private final Object thumbnailLock = new Object();
    //修改坐标点的锁
    private final Object pointsLock = new Object();

    //持有的surface对象
    private SurfaceHolder surfaceHolder;
    //描边画笔
    private Paint strokePaint;
    //填充画笔
    private Paint fillPaint;
    //持有的缩略图对象
    private Bitmap thumbnail;
    //绘制线程
    private volatile Thread drawThread;

    /**
     * 目标中坐标列表
     */
    private final List<PointD> targetPoints = new ArrayList<>();
    /**
     * 源坐标列表，逐渐由源接近到到目标
     */
    private final List<PointD> sourcePoints = new ArrayList<>();

    /**
     * Divisor for incoming coordinates: a corner at (400, 600) with scale 2 is drawn at (200,
     * 300).
     */
    private float scale = 1F;

    /**
     * 步进向量
     */
    private final List<PointD> stepVectors = new ArrayList<>();

    /**
     * 设定步进次数
     */
    private int remainingSteps = 0;

    /**
     * 如果集合点连续在xx处不变，清除集合点
     */
    private final AtomicInteger unchangedCount = new AtomicInteger(0);

    /**
     * 重置
     */
    private void resetPoints() {
        // Clearing both lists makes following frames draw nothing. stepVectors are left in place,
        // but interpolatePoints ignores them while sourcePoints is empty. Both callers hold
        // pointsLock.
        targetPoints.clear();
        sourcePoints.clear();
        notifyWaiters();
    }

    /**
     * 通知线程，更新发生变化
     */
    private void notifyWaiters() {
        // Wakes a draw thread blocked in run; it rechecks the surface and pause state before
        // drawing.
        synchronized (frameLock) {
            frameLock.notifyAll();
        }
    }

    public ScanInfoSurfaceView(Context context) {
        super(context);
        init();
    }

    public ScanInfoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScanInfoSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ScanInfoSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * 绘制四边形
     */
    private void drawQuad(Canvas canvas, List<PointD> points) {
        // Anything other than exactly four corners draws nothing. The paints are created on first
        // use and reused.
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
            // (int)(255 * 0.3f) gives 76, so the fill is about 30% opaque while the stroke is
            // solid.
            fillPaint.setAlpha((int) (255 * 0.3f));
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

    private void drawFrame() {
        // Read once: surfaceDestroyed may clear the field meanwhile on the UI thread.
        SurfaceHolder holder = surfaceHolder;
        if (holder == null) return;

        // lockCanvas returns null when the surface is not available, and the frame is then
        // skipped.
        Canvas canvas = holder.lockCanvas();

        if (canvas == null) return;
        try {
            // Clears the whole surface to transparent so nothing from the previous frame remains.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            synchronized (pointsLock) {
                // Advancing and drawing happen under the same lock, so a concurrent setPoints
                // cannot change the corners mid-frame.
                List<PointD> pointDS = interpolatePoints();
                if (pointDS != null && !pointDS.isEmpty()) {
                    drawQuad(canvas, pointDS);
                }
                // Counts down once per frame. At zero the step vectors are dropped and the corners
                // stay at the target. It keeps falling below zero until computeStepVectors sets it
                // again.
                remainingSteps--;
                if (remainingSteps <= 0) {
                    stepVectors.clear();
                }
            }
            // The thumbnail is drawn after the quad at the top-left, so it covers the quad where
            // they overlap.
            synchronized (thumbnailLock) {
                if (thumbnail != null && !thumbnail.isRecycled()) {
                    canvas.drawBitmap(thumbnail, 0, 0, null);
                }
            }

        } finally {
            // Posting in finally releases the locked canvas even if drawing throws.
            holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Needs four source and four target corners; otherwise stepVectors stay empty and the corners
     * stop moving.
     */
    private void computeStepVectors() {
        stepVectors.clear();
        if (sourcePoints.isEmpty() || sourcePoints.size() != 4 || targetPoints.isEmpty() || targetPoints.size() != 4) {
            return;
        }
        // Floors to 6 steps. A corner moving from x 100 to 160 advances 10 per frame and arrives
        // after 6 frames.
        double each = 6.818181818181818;

        // 步进次数
        remainingSteps = (int) Math.floor(each);
        for (int i = 0; i < 4; i++) {
            PointD pointS = sourcePoints.get(i);
            PointD pointE = targetPoints.get(i);
            double dx = pointE.x - pointS.x;
            double dy = pointE.y - pointS.y;
            PointD stepVector = new PointD();
            stepVector.x = dx / remainingSteps;
            stepVector.y = dy / remainingSteps;
            stepVectors.add(stepVector);
        }
    }

    /**
     * 插值计算
     */
    private List<PointD> interpolatePoints() {
        // Moves the source corners in place by one step each and returns the same list, not a
        // copy, so the caller must still hold pointsLock while drawing it. With no step vectors,
        // or without exactly four corners, the list is returned unchanged.
        if (stepVectors.isEmpty()) {
            return sourcePoints;
        }
        if (sourcePoints.isEmpty()) {
            return sourcePoints;
        }
        if (sourcePoints.size() != 4) {
            return sourcePoints;
        }
        if (sourcePoints.size() == stepVectors.size()) {
            for (int i = 0; i < 4; i++) {
                PointD sourcePoint = sourcePoints.get(i);
                PointD stepVector = stepVectors.get(i);
                sourcePoint.x += stepVector.x;
                sourcePoint.y += stepVector.y;
            }
        }
        return sourcePoints;
    }

    /**
     * Does nothing when there is no target; otherwise clears both lists so the next frames are
     * blank.
     */
    public synchronized void reset() {
        // The draw thread reads the lists under pointsLock.
        synchronized (pointsLock) {
            if (targetPoints.isEmpty()) {
                return;
            }
            resetPoints();
        }
    }

    /**
     * Non-empty input replaces the target and restarts stepping from wherever the corners
     * currently are. The first input is also copied into the source, so it appears without
     * animating. Null or empty input counts up, and the fifth in a row on a non-empty target
     * clears everything. Example: quad, then five empties, clears on the fifth; a quad in between
     * resets the count to 0.
     */
    public void setPoints(List<PointD> pointDs, float scale) {
        this.scale = scale;
        synchronized (pointsLock) {
            if (pointDs == null || pointDs.isEmpty()) {
                if (targetPoints.isEmpty()) {
                    //原型亦为空
                    unchangedCount.set(0);
                } else {
                    final int count = unchangedCount.addAndGet(1);
                    if (count > 4) {//连续N次没有新坐标，清空集合
                        resetPoints();
                    }
                }
            } else {
                //重置计算
                unchangedCount.set(0);
                //填充到集合中
                targetPoints.clear();
                targetPoints.addAll(pointDs);
                if (sourcePoints.isEmpty()) {
                    sourcePoints.addAll(targetPoints);
                }
                computeStepVectors();
                notifyWaiters();
            }
        }
    }

    /**
     * Creates a thread only if none is recorded and starts it only if it is not running. Since
     * detach clears drawThread, a reattach gets a fresh thread.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
        if (drawThread == null) {
            drawThread = new Thread(this);
        }
        if (!drawThread.isAlive()) {
            drawThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The thread sees it is no longer the draw thread on its next check and exits, even if the
        // view is attached again at once; a thread waiting for a surface is woken.
        detached = true;
        drawThread = null;
        notifyWaiters();
    }

    /**
     * Sleeps 22ms before each frame, capping the rate at about 45 frames per second. The
     * draw-thread check is repeated after the sleep because detach may have happened meanwhile.
     * Interrupts are only logged.
     */
    @Override
    public void run() {
        while (!detached) {
            synchronized (frameLock) {
                // Waits for a surface and while paused, while it is the view's draw thread;
                // notifyWaiters wakes it. setPaused(false) does not notify.
                while (drawThread == Thread.currentThread() && (surfaceHolder == null || paused)) {
                    try {
                        frameLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (drawThread != Thread.currentThread()) {
                return;
            }
            try {
                Thread.sleep(22);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (drawThread != Thread.currentThread()) {
                return;
            }
            drawFrame();
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Drawn unscaled at the top-left of every frame; thumbnailLock keeps it from changing during a
     * draw.
     */
    public void setThumbnail(Bitmap thumbnail) {
        synchronized (thumbnailLock) {
            this.thumbnail = thumbnail;
            notifyWaiters();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The holder is set under frameLock, the same lock run checks it under.
        synchronized (frameLock) {
            surfaceHolder = holder;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        synchronized (frameLock) {
            surfaceHolder = holder;
        }
    }

    /**
     * Clearing the holder makes drawFrame skip frames and makes run wait again.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (frameLock) {
            surfaceHolder = null;
        }
    }

}
