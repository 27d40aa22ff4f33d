package com.cybezo.decoder;

/**
 * The previewer library's drawables and colours, which aapt builds into the app's table
 * (com.cybezo.egekit.R). Its ids, layouts and strings are in R$id, R$layout and R$string.
 */
public final class R {
    public static final class drawable {
        public static final int decoder_vector_audio = com.cybezo.egekit.R.drawable.decoder_vector_audio;
    }

    public static final class color {
        public static final int decoder_brown_preview_bg = com.cybezo.egekit.R.color.decoder_brown_preview_bg;
        public static final int decoder_preview_bottom_bg = com.cybezo.egekit.R.color.decoder_preview_bottom_bg;
    }
}
