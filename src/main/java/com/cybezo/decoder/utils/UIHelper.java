/*
 * Screen measurements: the display metrics of an activity's window, and dp-to-pixel conversion.
 */
package com.cybezo.decoder.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class UIHelper {

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static int dpToPx(Context context, float dp) {
        // Rounded to the nearest pixel: 8dp at density 2.625 gives 21.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
