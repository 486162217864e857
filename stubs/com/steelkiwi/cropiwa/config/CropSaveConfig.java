/* Stand-in for the CropIwa image cropper (com.steelkiwi:cropiwa), which is not served here:
   where and how a crop is saved: target URI, compress format and output size. */
package com.steelkiwi.cropiwa.config;

import android.graphics.Bitmap;
import android.net.Uri;

public final class CropSaveConfig {
    private final Uri dstUri;
    private final Bitmap.CompressFormat compressFormat;
    private final int width;
    private final int height;

    private CropSaveConfig(Builder builder) {
        dstUri = builder.dstUri;
        compressFormat = builder.compressFormat;
        width = builder.width;
        height = builder.height;
    }

    public static class Builder {
        private final Uri dstUri;
        private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
        private int width;
        private int height;

        public Builder(Uri dstUri) {
            this.dstUri = dstUri;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat format) {
            compressFormat = format;
            return this;
        }

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public CropSaveConfig build() {
            return new CropSaveConfig(this);
        }
    }
}
