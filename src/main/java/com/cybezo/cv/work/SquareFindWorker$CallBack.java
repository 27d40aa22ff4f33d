package com.cybezo.cv.work;

import com.cybezo.cv.model.PointInfo;

/**
 * Hears what a SquareFindWorker found in the frame it was given.
 */
public interface SquareFindWorker$CallBack {
    /**
     * @param index     the index the worker was made with
     * @param pointInfo the page's corners in the frame, or null when none was found
     */
    void onSquareFound(int index, PointInfo pointInfo);
}
