package app.image.drawable;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;
import decoding.DecodeOptions;
import decoding.SourceDecoder;

/**
 * A pass-through decoder: it wraps the given drawable as it is, and the requested size and options
 * are ignored.
 */
public class DrawableDecoder implements SourceDecoder<Drawable, Drawable> {

    public DrawableDecoder() {

    }

    @Override
    public boolean handles(Drawable drawable, DecodeOptions options) {
        return canHandleDrawable(drawable, options);
    }

    @Override
    @Nullable
    public Resource decode(Drawable drawable, int requestedWidth, int requestedHeight, DecodeOptions options) {
        return decodeDrawable(drawable, requestedWidth, requestedHeight, options);
    }

    @Nullable
    public Resource decodeDrawable(Drawable drawable, int requestedWidth, int requestedHeight, DecodeOptions options) {
        return SimpleDrawableResource.create(drawable);
    }

    public boolean canHandleDrawable(Drawable drawable, DecodeOptions options) {
        // Every drawable is accepted here; decode returns null only when the drawable itself is
        // null.
        return true;
    }

}
