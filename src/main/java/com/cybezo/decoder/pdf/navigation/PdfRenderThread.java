/*
 * Background worker that drains the handle's render queue: for each task without a usable cached
 * bitmap it renders the page into a new RGB_565 bitmap of the task's size and caches it, then
 * reports to the handle so it can redraw. The loop ends on an empty queue, on the stop flag, or on
 * a task with an empty size.
 */
package com.cybezo.decoder.pdf.navigation;

import android.graphics.Bitmap;

import com.cybezo.decoder.pdf.exception.PageRenderingException;

class PdfRenderThread extends Thread {
    final ThumbSeekScrollHandle handle;

    PdfRenderThread(ThumbSeekScrollHandle handle) {
        this.handle = handle;
    }

    @Override
    public void run() {

        while (!handle.stopRendering) {
            ThumbSeekScrollHandle.RenderInfo renderTaskTail = handle.renderTaskQueue.poll();
            if (renderTaskTail == null) {
                break;
            }
            //render
            Bitmap bitmap = handle.bitmapCache.get(renderTaskTail.pageNumber);
            if (bitmap == null || bitmap.isRecycled()) {

                if (renderTaskTail.bounds.width() > 0 && renderTaskTail.bounds.height() > 0) {

                    bitmap = Bitmap.createBitmap(renderTaskTail.bounds.width(), renderTaskTail.bounds.height(), Bitmap.Config.RGB_565);
                    try {
                        handle.pdfFile.openPage(renderTaskTail.pageNumber);
                        handle.pdfFile.renderPageBitmap(bitmap, renderTaskTail.pageNumber, false);
                        handle.bitmapCache.put(renderTaskTail.pageNumber, bitmap);
                    } catch (PageRenderingException e) {
                        // On failure nothing is cached, so the callback below receives whatever
                        // the cache holds for the page, possibly null.
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }
            //callback
            handle.onBitmapRendered(handle.bitmapCache.get(renderTaskTail.pageNumber), renderTaskTail.bounds, renderTaskTail.pageNumber, renderTaskTail.width, renderTaskTail.height);
        }

    }
}
