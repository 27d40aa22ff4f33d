package com.cybezo.scan;

import com.cybezo.egekit.R;

/**
 * The scan library's resources, which aapt builds into the app's table (com.cybezo.egekit.R); the
 * library's code names them in this form.
 */
public final class R$anim {
    public static final int activity_fade_in = R.anim.activity_fade_in;
    public static final int activity_fade_out = R.anim.activity_fade_out;
    public static final int slide_left_in = R.anim.slide_left_in;
    public static final int slide_left_out = R.anim.slide_left_out;
    public static final int slide_right_in = R.anim.slide_right_in;
    public static final int slide_right_out = R.anim.slide_right_out;
}
