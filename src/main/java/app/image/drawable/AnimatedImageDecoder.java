package app.image.drawable;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import decoding.DecodeOptions;
import decoding.SourceDecoder;
import imaging.HeaderDecodedListener;
import util.BitmapUtils;
import util.ByteBuffers;

/**
 * Turns animated WebP, and animated AVIF from API 31, into an AnimatedImageDrawable through the
 * platform ImageDecoder. It serves both the ByteBuffer and the InputStream entry points.
 */
public final class AnimatedImageDecoder {

    public final List<ImageHeaderParser> parsers;
    public final ArrayPool arrayPool;

    public AnimatedImageDecoder(List<ImageHeaderParser> parsers, ArrayPool arrayPool) {
        this.parsers = parsers;
        this.arrayPool = arrayPool;
    }

    public static SourceDecoder createByteBufferDecoder(List<ImageHeaderParser> parsers,
                                                        ArrayPool arrayPool) {
        return new ByteBufferAnimatedDecoder(new AnimatedImageDecoder(parsers, arrayPool));
    }

    public static SourceDecoder createStreamDecoder(List<ImageHeaderParser> parsers,
                                                    ArrayPool arrayPool) {
        return new StreamAnimatedDecoder(new AnimatedImageDecoder(parsers, arrayPool));
    }

    public static final class AnimatedDrawableResource implements Resource<Drawable> {
        public final AnimatedImageDrawable drawable;

        public AnimatedDrawableResource(AnimatedImageDrawable drawable) {
            this.drawable = drawable;
        }

        @Override
        public int getSize() {
            // The size estimate is width × height × bytes per ARGB_8888 pixel × 2. For a 100×100
            // image at 4 bytes per pixel that is 100 × 100 × 4 × 2 = 80,000.
            return drawable.getIntrinsicWidth()
                    * drawable.getIntrinsicHeight()
                    * BitmapUtils.getBytesPerPixel(Bitmap.Config.ARGB_8888)
                    * 2;
        }

        @Override
        public void recycle() {
            // Recycling only stops playback and drops the animation callbacks; nothing else about
            // the drawable is released here.
            drawable.stop();
            drawable.clearAnimationCallbacks();
        }

        @Override
        public Class<Drawable> getResourceClass() {
            return Drawable.class;
        }

        @Override
        public AnimatedImageDrawable get() {
            return drawable;
        }
    }

    public static final class ByteBufferAnimatedDecoder implements SourceDecoder<ByteBuffer, Drawable> {

        public final AnimatedImageDecoder decoder;

        public ByteBufferAnimatedDecoder(AnimatedImageDecoder decoder) {
            this.decoder = decoder;
        }

        @Override
        public boolean handles(ByteBuffer byteBuffer, DecodeOptions options) throws IOException {
            // This check reads only the header type. A true result does not guarantee an
            // AnimatedImageDrawable, and decode throws IOException when one is not produced.
            return decoder.isAnimated(byteBuffer);
        }

        @Override
        public Resource decode(ByteBuffer byteBuffer, int width, int height, DecodeOptions options)
                throws IOException {
            android.graphics.ImageDecoder.Source source = android.graphics.ImageDecoder.createSource(byteBuffer);
            return decoder.decode(source, width, height, options);
        }
    }

    public static final class StreamAnimatedDecoder implements SourceDecoder<InputStream, Drawable> {
        public final AnimatedImageDecoder decoder;

        public StreamAnimatedDecoder(AnimatedImageDecoder decoder) {
            this.decoder = decoder;
        }

        @Override
        public boolean handles(InputStream inputStream, DecodeOptions options) throws IOException {
            return decoder.isAnimated(inputStream);
        }

        @Override
        public Resource decode(InputStream inputStream, int width, int height, DecodeOptions options)
                throws IOException {
            // The stream is turned into a ByteBuffer before the platform source is created, so
            // both paths decode from a buffer.
            android.graphics.ImageDecoder.Source source =
                    android.graphics.ImageDecoder.createSource(ByteBuffers.toByteBuffer(inputStream));
            return decoder.decode(source, width, height, options);
        }
    }

    public Resource decode(android.graphics.ImageDecoder.Source source, int requestedWidth, int requestedHeight,
                           DecodeOptions options)
            throws IOException {
        // The requested size and options reach the platform decoder only through the listener's
        // header callback.
        Drawable result =
                android.graphics.ImageDecoder.decodeDrawable(
                        source, new HeaderDecodedListener(requestedWidth, requestedHeight, options));
        // Any other drawable type, including a null result, fails with IOException instead of
        // being wrapped.
        if (result instanceof AnimatedImageDrawable) {
            return new AnimatedDrawableResource((AnimatedImageDrawable) result);
        }
        throw new IOException(
                "Received unexpected drawable type for animated image, failing: " + result);
    }

    public boolean isAnimated(InputStream inputStream) throws IOException {
        // The stream overload passes arrayPool for the header read; the ByteBuffer overload does
        // not.
        return isAnimatedType(ImageHeaderParserUtils.getType(parsers, inputStream, arrayPool));
    }

    public boolean isAnimated(ByteBuffer buffer) throws IOException {
        return isAnimatedType(ImageHeaderParserUtils.getType(parsers, buffer));
    }

    public final boolean isAnimatedType(ImageHeaderParser.ImageType type) {
        // AVIF counts as animated only on API 31 or higher; below that, only animated WebP is
        // accepted.
        return type == ImageHeaderParser.ImageType.ANIMATED_WEBP
                || (Build.VERSION.SDK_INT >= 31 && type == ImageHeaderParser.ImageType.ANIMATED_AVIF);
    }
}
