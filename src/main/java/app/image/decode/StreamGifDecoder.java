package app.image.decode;

import android.util.Log;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.engine.Resource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Buffers a GIF stream fully into memory and hands the bytes to the byte-buffer decoder.
 */
public class StreamGifDecoder implements imageload.ResourceDecoder {

    public final List parsers;
    public final imageload.ResourceDecoder byteBufferDecoder;
    public final com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool byteArrayPool;

    public StreamGifDecoder(List parsers, imageload.ResourceDecoder byteBufferDecoder, com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool byteArrayPool) {
        this.parsers = parsers;
        this.byteBufferDecoder = byteBufferDecoder;
        this.byteArrayPool = byteArrayPool;
    }

    @Override
    public boolean handlesSource(Object obj, imageload.Options options) throws IOException {
        return handles((InputStream) obj, options);
    }

    @Override
    public Resource decodeSource(Object obj, int i, int i2, imageload.Options options) throws IOException {
        return decode((InputStream) obj, i, i2, options);
    }

    public Resource decode(InputStream source, int width,
            int height, imageload.Options options) throws IOException {
        // The whole stream is held in memory, so the peak memory use grows with the file size.
        byte[] data = readStream(source);
        // A read failure becomes a null result rather than an exception.
        if (data == null) {
            return null;
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        return byteBufferDecoder.decodeSource(byteBuffer, width, height, options);
    }

    public boolean handles(InputStream source, imageload.Options options) throws IOException {
        // The animation check comes first, so the stream header is only read when animation is
        // enabled. Reading the header can consume bytes from the stream.
        return !((Boolean) options.get(GifOptions.disableAnimation)).booleanValue()
                && com.bumptech.glide.load.ImageHeaderParserUtils.getType(parsers, source,
                byteArrayPool) == ImageHeaderParser.ImageType.GIF;
    }

    // Reads the whole stream into memory; returns null if reading fails.
    public static byte[] readStream(InputStream is) {
        // Starts with a 16 KB buffer that grows as needed. For example, a 40 KB file takes three
        // reads of at most 16 KB each.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(16384);
        try {
            int nRead;
            byte[] data = new byte[16384];
            while ((nRead = is.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, nRead);
            }
            byteArrayOutputStream.flush();
        } catch (IOException e) {
            // This only checks whether logging is enabled and does not write a log entry.
            Log.isLoggable("StreamGifDecoder", Log.WARN);
            return null;
        }
        return byteArrayOutputStream.toByteArray();
    }
}
