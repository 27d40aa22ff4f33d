package com.cybezo.scan;

import com.cybezo.egekit.R;

/**
 * The scan library's resources, which aapt builds into the app's table (com.cybezo.egekit.R); the
 * library's code names them in this form.
 */
public final class R$string {
    public static final int cancel = R.string.cancel;
    public static final int identifying = R.string.identifying;
    public static final int scanning = R.string.scanning;
    public static final int max_page_tip = R.string.max_page_tip;
    public static final int crop = R.string.crop;
    public static final int optimize = R.string.optimize;
    public static final int restore = R.string.restore;
    public static final int rotate = R.string.rotate;
    public static final int delete = R.string.delete;
    public static final int complete = R.string.complete;
    public static final int edit_over = R.string.edit_over;
    public static final int generating = R.string.generating;
    public static final int pdf_name = R.string.pdf_name;
    public static final int auto_scan = R.string.auto_scan;
    public static final int current_mode_is_auto = R.string.current_mode_is_auto;
    public static final int current_mode_is_manual = R.string.current_mode_is_manual;
}
