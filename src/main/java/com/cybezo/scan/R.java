package com.cybezo.scan;

/**
 * The scan library's resources, which aapt builds into the app's table (com.cybezo.egekit.R); the
 * library's code names them in this form.
 */
public final class R {
    public static final class color {
        public static final int select_line = com.cybezo.egekit.R.color.select_line;
    }
}
