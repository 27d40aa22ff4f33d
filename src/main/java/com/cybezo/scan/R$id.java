package com.cybezo.scan;

import com.cybezo.egekit.R;

/**
 * The scan library's resources, which aapt builds into the app's table (com.cybezo.egekit.R); the
 * library's code names them in this form.
 */
public final class R$id {
    public static final int dot_modify = R.id.dot_modify;
    public static final int image_preview = R.id.image_preview;
    public static final int cancel = R.id.cancel;
    public static final int complete = R.id.complete;
    public static final int image = R.id.image;
    public static final int camera_view = R.id.camera_view;
    public static final int scan_overlay = R.id.scan_overlay;
    public static final int scan_tip = R.id.scan_tip;
    public static final int shutter = R.id.shutter;
    public static final int auto_scan = R.id.auto_scan;
    public static final int edit_pager = R.id.edit_pager;
    public static final int crop = R.id.crop;
    public static final int optimize = R.id.optimize;
    public static final int restore = R.id.restore;
    public static final int rotate = R.id.rotate;
    public static final int delete = R.id.delete;
    public static final int generating = R.id.generating;
}
