package app.transcode;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Resource;

import java.io.ByteArrayOutputStream;

import app.bytes.ByteArrayResource;
import com.bumptech.glide.load.Options;

/**
 * Compresses a decoded Bitmap into a byte array. The default is JPEG at quality 100.
 */
public class BitmapBytesTranscoder implements ResourceTranscoder {

    public final Bitmap.CompressFormat compressFormat;
    public final int quality;

    public BitmapBytesTranscoder() {
        this(Bitmap.CompressFormat.JPEG, 100);
    }

    public BitmapBytesTranscoder(Bitmap.CompressFormat compressFormat, int quality) {
        this.compressFormat = compressFormat;
        this.quality = quality;
    }

    @Override
    public Resource transcode(Resource resource, Options options) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        Bitmap bitmap = (Bitmap) resource.get();
        // Quality runs from 0 to 100. PNG is lossless and ignores it.
        bitmap.compress(compressFormat, quality, bos);
        resource.recycle();
        return new ByteArrayResource(bos.toByteArray());
    }
}
