package com.cybezo.scan;

import com.cybezo.egekit.R;

/**
 * The scan library's resources, which aapt builds into the app's table (com.cybezo.egekit.R); the
 * library's code names them in this form.
 */
public final class R$dimen {
    public static final int action_bar_height = R.dimen.action_bar_height;
}
