/*
 * Slide transitions between screens, and a top bar that slides out of sight and back.
 * overridePendingTransition takes effect only when called right after startActivity or finish.
 */
package com.cybezo.egekit

import android.app.Activity
import android.view.View

object AnimationUtils {
    private const val BAR_DURATION = 200L

    /** The screen just started slides in from the right, the one below out to the left. */
    fun applySlideInTransition(activity: Activity) {
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
    }

    /** The finishing screen slides out to the right, the one below back in from the left. */
    fun applySlideOutTransition(activity: Activity) {
        activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out)
    }

    /** Slides the bar up out of sight. */
    fun hideTopBar(view: View) {
        // Shifts the bar up by its bottom edge, so a bar from 0 to 168 moves up 168 and its bottom
        // meets the parent's top.
        view.animate().translationY(-view.bottom.toFloat()).setDuration(BAR_DURATION).start()
    }

    fun showTopBar(view: View) {
        view.animate().translationY(0f).setDuration(BAR_DURATION).start()
    }
}
