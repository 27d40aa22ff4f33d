package com.cybezo.scan;

import com.cybezo.egekit.R;

/**
 * The scan library's resources, which aapt builds into the app's table (com.cybezo.egekit.R); the
 * library's code names them in this form.
 */
public final class R$layout {
    public static final int fragment_dot_modify = R.layout.fragment_dot_modify;
    public static final int fragment_image_preview = R.layout.fragment_image_preview;
    public static final int fragment_scan = R.layout.fragment_scan;
    public static final int fragment_edit = R.layout.fragment_edit;
}
