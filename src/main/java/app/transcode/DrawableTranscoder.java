package app.transcode;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import app.image.decode.BitmapProvidingDrawable;
import com.bumptech.glide.load.Options;

/**
 * Dispatches on drawable type. Bitmap drawables go to bitmapTranscoder and BitmapProvidingDrawable
 * goes to gifTranscoder.
 */
public final class DrawableTranscoder implements ResourceTranscoder {
    public final BitmapPool bitmapPool;
    public final ResourceTranscoder bitmapTranscoder;
    public final ResourceTranscoder gifTranscoder;

    public DrawableTranscoder(
            BitmapPool bitmapPool,
            ResourceTranscoder bitmapTranscoder,
            ResourceTranscoder gifTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapTranscoder = bitmapTranscoder;
        this.gifTranscoder = gifTranscoder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Resource transcode(Resource r, Options options) {
        Drawable toTranscode = (Drawable) r.get();
        if (toTranscode instanceof BitmapDrawable) {
            // Wraps the drawable's bitmap together with the pool so the downstream transcoder
            // receives a Bitmap resource.
            Resource bitmapResource =
                    BitmapResource.obtain(
                            ((BitmapDrawable) toTranscode).getBitmap(), bitmapPool);
            return bitmapTranscoder.transcode(bitmapResource, options);
        } else if (toTranscode instanceof BitmapProvidingDrawable) {
            return gifTranscoder.transcode(identity(r), options);
        } else {
            // Any other drawable type yields null, so callers must handle a null result.
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static Resource identity(Resource result) {
        return result;
    }
}
