/*
 * Parcelable bundle describing what a preview page shows: a content uri plus a title, fallback
 * uri, cache key, display name and one serializable extra. The Builder sets only the uri.
 * writeToParcel and the Parcel constructor must keep the same field order so instances round-trip,
 * as MediaFragment relies on when passing them through its arguments and saved state.
 */
package com.cybezo.decoder.common;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PreviewParams implements Parcelable {
    PreviewParams() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side breaks
     * unparceling.
     */
    protected PreviewParams(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        title = in.readString();
        fallbackUri = in.readParcelable(Uri.class.getClassLoader());
        cacheKey = in.readString();
        displayName = in.readString();
        extras = in.readSerializable();
    }

    /**
     * True only for the http and https schemes, and it needs a uri that has a scheme, since
     * getScheme is dereferenced directly.
     */
    public boolean isRemote() {
        return uri.getScheme().equals("http") || uri.getScheme().equals("https");
    }

    public static final Creator<PreviewParams> CREATOR = new Creator<PreviewParams>() {
        @Override
        public PreviewParams createFromParcel(Parcel in) {
            return new PreviewParams(in);
        }

        @Override
        public PreviewParams[] newArray(int size) {
            return new PreviewParams[size];
        }
    };

    public String getTitle() {
        return title;
    }

    Uri uri;
    private String title;
    private Uri fallbackUri;
    private String cacheKey;
    private String displayName;

    public Uri getUri() {
        return uri;
    }

    private Serializable extras;

    public String getCacheKey() {
        return cacheKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLocalPath() {
        if (!isRemote()) {
            return uri.getPath();
        } else {
            return null;
        }
    }

    /**
     * Only the uri can be set, so built instances have a null title, cache key and other fields.
     * build returns the same instance on every call, so a later setUri also changes instances
     * already returned.
     */
    public static class Builder {
        private PreviewParams params = new PreviewParams();

        public Builder setUri(Uri uri) {
            params.uri = uri;
            return this;
        }

        public PreviewParams build() {
            return params;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeString(title);
        dest.writeParcelable(fallbackUri, flags);
        dest.writeString(cacheKey);
        dest.writeString(displayName);
        dest.writeSerializable(extras);
    }
}
