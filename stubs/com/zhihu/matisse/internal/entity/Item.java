/* Stand-in for the Matisse image picker (com.zhihu.android:matisse), which is not served here:
   a picked media item (content URI, MIME type, size, duration, whether it came from the camera). */
package com.zhihu.matisse.internal.entity;

import android.net.Uri;

public class Item {
    public final Uri contentUri;
    public final String mimeType;
    public final long size;
    public final long duration;
    public final boolean fromCap;

    public Item(Uri contentUri, String mimeType) {
        this(contentUri, mimeType, 0L, 0L, false);
    }

    public Item(Uri contentUri, String mimeType, long size, long duration, boolean fromCap) {
        this.contentUri = contentUri;
        this.mimeType = mimeType;
        this.size = size;
        this.duration = duration;
        this.fromCap = fromCap;
    }
}
