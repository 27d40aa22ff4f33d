/*
 * Reads the system bar heights and the navigation bar's placement, looking each up by name among
 * the platform's own resources. Any lookup that finds no such resource yields 0.
 */
package com.cybezo.cv.tools;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Sizes of the system bars of an activity's screen.
 */
public class SystemConfig {
    private final Resources resources;

    public SystemConfig(Activity activity) {
        this.resources = activity.getResources();
    }

    public int getStatusBarHeight() {
        return dimension("status_bar_height");
    }

    public int getNavigationBarHeight() {
        return dimension("navigation_bar_height");
    }

    /** 0: no navigation bar, 1: at the bottom of the screen, 2: at its side. */
    public int getNavigationBarMode() {
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        // A missing platform flag, or a false one, counts as no navigation bar.
        if (id == 0 || !resources.getBoolean(id)) {
            return 0;
        }
        Configuration configuration = resources.getConfiguration();
        // Portrait screens, and screens whose smallest width is 600dp or more, get mode 1
        // (bottom). Any other landscape screen gets mode 2 (side).
        return configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                || configuration.smallestScreenWidthDp >= 600 ? 1 : 2;
    }

    private int dimension(String name) {
        int id = resources.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 for an unknown name, so a missing dimension reads as 0 pixels.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
