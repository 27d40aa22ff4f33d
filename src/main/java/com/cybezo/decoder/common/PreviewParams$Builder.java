package com.cybezo.decoder.common;

import android.net.Uri;

/**
 * Only the uri can be set; build returns the same instance on every call.
 */
public class PreviewParams$Builder {
    private PreviewParams params = new PreviewParams();

    public PreviewParams$Builder setUri(Uri uri) {
        params.uri = uri;
        return this;
    }


    public PreviewParams build() {
        return params;
    }
}
