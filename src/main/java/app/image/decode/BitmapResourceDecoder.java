package app.image.decode;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Resource;

/**
 * Decodes one frame of a GIF decoder into a bitmap resource backed by the given pool, so the
 * bitmap can go back to the pool when the resource is recycled.
 */
public final class BitmapResourceDecoder implements imageload.ResourceDecoder {

    public final com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool;

    public BitmapResourceDecoder(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @Override
    public boolean handlesSource(Object obj, imageload.Options options) {
        return handles((gifdecode.GifDecoder) obj, options);
    }

    @Override
    public Resource decodeSource(Object obj, int i, int i2, imageload.Options options) {
        return decode((gifdecode.GifDecoder) obj, i, i2, options);
    }

    public Resource decode(gifdecode.GifDecoder source, int width, int height, imageload.Options options) {
        // Each call advances the decoder by one frame; the width and height arguments are ignored.
        Bitmap bitmap = source.getNextFrame();
        return com.bumptech.glide.load.resource.bitmap.BitmapResource.obtain(bitmap, bitmapPool);
    }

    public boolean handles(gifdecode.GifDecoder source, imageload.Options options) {
        // Accepts every decoder without looking at options or state.
        return true;
    }
}
