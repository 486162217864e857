package app.bytes;

import com.bumptech.glide.load.data.DataRewinder;

import java.nio.ByteBuffer;

public class ByteBufferRewinder implements DataRewinder<ByteBuffer> {

    public final ByteBuffer buffer;

    public ByteBufferRewinder(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public ByteBuffer rewindAndGet() {
        // Sets only the position to 0; limit and mark stay as they are, so a buffer whose limit
        // was cut short stays short on later reads.
        buffer.position(0);
        return buffer;
    }


    @Override
    public void cleanup() {
        // Do nothing.
    }

    /**
     * Builds one rewinder per buffer, handing back the same buffer object it was given.
     */
    public static class Factory implements DataRewinder.Factory<ByteBuffer> {

        @Override
        public DataRewinder<ByteBuffer> build(ByteBuffer data) {
            return new ByteBufferRewinder(data);
        }

        @Override
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }
    }
}
