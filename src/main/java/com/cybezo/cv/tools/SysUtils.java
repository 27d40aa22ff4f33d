/*
 * Screen helpers for activities. One converts dp to pixels with the display density. Two others
 * set the window to draw a transparent status bar and lay the content out beneath it.
 * configureWindow and configureSystemUi are separate calls that each set one part of this.
 */
package com.cybezo.cv.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

public class SysUtils {

    public static float dp2px(Context context, float dp) {
        // Example: 8dp at a density of 2.75 gives 22px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** Lets the screen draw under a transparent status bar. */
    public static void configureWindow(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /** Lays the content out under the status bar, keeping the bars shown. */
    public static void configureSystemUi(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
