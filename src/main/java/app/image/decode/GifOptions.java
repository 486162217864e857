package app.image.decode;

import com.bumptech.glide.load.DecodeFormat;

/**
 * Holds option keys shared by the GIF decoders; the key strings must stay stable because options
 * are looked up by key.
 */
public abstract class GifOptions {

    public static final imageload.Option decodeFormat =
            imageload.Option.create("com.bumptech.glide.load.resource.gif.GifOptions.DecodeFormat",
                    DecodeFormat.DEFAULT);

    /**
     * Defaults to false, so animation stays enabled unless a caller sets this option.
     */
    public static final imageload.Option disableAnimation =
            imageload.Option.create("com.bumptech.glide.load.resource.gif.GifOptions.DisableAnimation",
                    Boolean.FALSE);
}
