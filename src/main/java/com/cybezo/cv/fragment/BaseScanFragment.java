package com.cybezo.cv.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the scan screens. onBackPressed and handleBackPressed are one entry under two names:
 * screens override onBackPressed, the activity calls handleBackPressed.
 */
public abstract class BaseScanFragment extends Fragment {

    /** @return true when the screen took the back press */
    public boolean onBackPressed() {
        return false;
    }

    public boolean handleBackPressed() {
        return onBackPressed();
    }
}
