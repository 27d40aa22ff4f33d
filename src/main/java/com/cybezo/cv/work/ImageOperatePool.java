/*
 * Runs page decoding on one background thread and caches the resulting Futures. Every request goes
 * through submit, which builds a key from the path, enhance, fallBack and corners; a missing entry
 * queues a new decode. A request with a listener always queues a task, which reuses the cached
 * Future's bitmap when there is one, so the listener is called on the pool thread without decoding
 * again. The cache holds at most six Futures and drops the oldest inserted. Its key leaves out the
 * angle, since the turn is applied by whoever shows the bitmap.
 */
package com.cybezo.cv.work;

import android.graphics.Bitmap;

import com.cybezo.cv.model.PointD;
import com.cybezo.cv.model.ScanInfo;
import com.cybezo.opencv.OpenCvUtils;

import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Loads pages' bitmaps off the UI thread: the photo cut out along the page's corners and enhanced
 * when asked (OpenCvUtils.correctPerspective); the turn is left to whoever shows the bitmap. The
 * last few results are kept, keyed by what they were made from, so an unchanged page loads once.
 */
public class ImageOperatePool {
    private static final int CACHE_SIZE = 6;

    public interface OnBitmapLoadListener {
        void onBitmapLoaded(ScanInfo scanInfo, Bitmap bitmap);
    }

    /**
     * With one thread, tasks run in submission order, so a task that waits on a cached Future runs
     * only after that Future's own task has finished.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Insertion-ordered: removeEldestEntry drops the oldest entry once a put makes the size 7.
     */
    private final Map<String, Future<Bitmap>> cache = new LinkedHashMap<String, Future<Bitmap>>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Future<Bitmap>> eldest) {
            return size() > CACHE_SIZE;
        }
    };

    /**
     * @param block true waits for the bitmap; false returns it only when it is already loaded
     * @return the page's bitmap, or null when it is not loaded yet (block false) or can't be read
     */
    public Bitmap loadBitmap(ScanInfo scanInfo, boolean block) throws Exception {
        Future<Bitmap> future = submit(scanInfo, null);
        // With block false and the decode still queued or running, null is returned and the decode
        // goes on; a later call for the same page finds the same Future.
        return block || future.isDone() ? future.get() : null;
    }

    /** Starts loading the page; the listener, when given, hears the result on the pool's thread. */
    public void loadBitmap(ScanInfo scanInfo, OnBitmapLoadListener listener) {
        submit(scanInfo, listener);
    }

    private synchronized Future<Bitmap> submit(final ScanInfo scanInfo, final OnBitmapLoadListener listener) {
        String key = keyOf(scanInfo);
        Future<Bitmap> future = cache.get(key);
        // A listener needs a task of its own to be called, even when the bitmap is already cached.
        if (future == null || listener != null) {
            final Future<Bitmap> cached = future;
            future = executor.submit(new Callable<Bitmap>() {
                @Override
                public Bitmap call() throws Exception {
                    // cached.get() runs on the pool's only thread, and the cached task was
                    // submitted earlier, so it has already finished and returns at once.
                    Bitmap bitmap = cached != null ? cached.get() : decode(scanInfo);
                    if (listener != null) {
                        listener.onBitmapLoaded(scanInfo, bitmap);
                    }
                    return bitmap;
                }
            });
            // The new task replaces the old entry and yields the same bitmap.
            cache.put(key, future);
        }
        return future;
    }

    private static Bitmap decode(ScanInfo scanInfo) {
        Mat photo = Imgcodecs.imread(scanInfo.getPath());
        // imread gives an empty Mat when the file is missing or can't be decoded, and the caller
        // then gets null.
        if (photo.empty()) {
            return null;
        }
        Mat page = OpenCvUtils.correctPerspective(photo, scanInfo);
        Bitmap bitmap = toBitmap(page);
        page.release();
        photo.release();
        return bitmap;
    }

    /**
     * An ARGB_8888 bitmap of a BGR (3 channel) or grey image, through the pixels: OpenCV's own
     * Utils.matToBitmap needs its Android native part.
     */
    private static Bitmap toBitmap(Mat mat) {
        Mat rgba = new Mat();
        Imgproc.cvtColor(mat, rgba, mat.channels() == 1 ? Imgproc.COLOR_GRAY2RGBA : Imgproc.COLOR_BGR2RGBA);
        // Four bytes per pixel after conversion, stored as R, G, B, A.
        byte[] bytes = new byte[(int) rgba.total() * 4];
        rgba.get(0, 0, bytes);
        rgba.release();
        int[] pixels = new int[bytes.length / 4];
        for (int i = 0; i < pixels.length; i++) {
            // Packs the R, G, B, A bytes into Android's ARGB int, with & 0xff stopping the sign
            // extension of Java bytes. Example: bytes 255, 0, 0, 255 give 0xFFFF0000, opaque red.
            pixels[i] = (bytes[i * 4 + 3] & 0xff) << 24 | (bytes[i * 4] & 0xff) << 16
                    | (bytes[i * 4 + 1] & 0xff) << 8 | (bytes[i * 4 + 2] & 0xff);
        }
        return Bitmap.createBitmap(pixels, mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
    }

    private static String keyOf(ScanInfo scanInfo) {
        StringBuilder key = new StringBuilder(scanInfo.getPath());
        // The key differs when the path, enhance, fallBack or any corner differs. A fallBack page
        // is keyed without corners because it is used whole.
        key.append(scanInfo.isEnhance()).append(scanInfo.isFallBack());
        if (!scanInfo.isFallBack()) {
            for (PointD point : scanInfo.getPolygon().getPoints()) {
                key.append(';').append(point.x).append(',').append(point.y);
            }
        }
        return key.toString();
    }
}
