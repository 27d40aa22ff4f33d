/*
 * Lets the host activity offer a back press to the screen shown; by default the screen declines
 * it.
 */
package com.cybezo.cv.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the scan screens; the activity hands them the back press.
 */
public abstract class BaseScanFragment extends Fragment {

    /** @return true when the screen took the back press */
    public boolean onBackPressed() {
        return false;
    }
}
