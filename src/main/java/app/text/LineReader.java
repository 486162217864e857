package app.text;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reads {@code '\n'}-delimited lines from an {@link InputStream} containing
 * characters in a chosen charset.
 */
public class LineReader implements Closeable {
    /** The charset used to decode bytes. */
    public final Charset charset;

    /** Input stream. */
    public final InputStream in;

    /** Shared buffer. Null if closed. */
    public byte[] buf;

    /** Buffered data is stored in {@code buf[pos .. end]}. */
    public int pos;

    /** Buffered data is stored in {@code buf[pos .. end]}. */
    public int end;


    /**
     * Uses an 8192-byte buffer; the charset must still equal US-ASCII or the constructor
     * rejects it.
     */
    public LineReader(InputStream in, Charset charset) {
        this(in, 8192, charset);
    }

    /**
     * Constructs a new {@code LineReader} with the specified capacity and charset.
     *
     * @param in the input stream from which to read
     * @param capacity the capacity of the internal buffer
     * @param charset the charset used to decode bytes
     * @throws NullPointerException if {@code in} or {@code charset} is null
     * @throws IllegalArgumentException if {@code capacity} is negative
     *      or the specified charset is not supported
     */
    public LineReader(InputStream in, int capacity, Charset charset) {
        // Both are checked before anything is stored, so a rejected call leaves no half-built
        // reader.
        if (null == in || null == charset) {
            throw new NullPointerException();
        }

        // Zero is accepted here despite the message text; a zero-length buffer makes every read
        // return no bytes.
        if (capacity < 0) {
            throw new IllegalArgumentException("capacity <= 0");
        }

        // Only the one charset is accepted, which is why the decoding in readLine treats an
        // unsupported name as impossible.
        if (!(charset.equals(StandardCharsets.US_ASCII))) {
            throw new IllegalArgumentException("Unsupported encoding");
        }

        this.in = in;
        this.charset = charset;
        buf = new byte[capacity];
    }

    public static Charset getCharset(LineReader reader) {
        return reader.charset;
    }

    /**
     * Closes the reader by closing the underlying {@code InputStream} and
     * marking this reader as closed.
     *
     * @throws IOException for errors when closing the underlying {@code InputStream}.
     */
    @Override
    public void close() throws IOException {
        // Locks on the stream so close cannot interleave with readLine; a null buffer marks the
        // reader closed, making a second close a no-op.
        synchronized (in) {
            if (buf != null) {
                buf = null;
                in.close();
            }
        }
    }

    /**
     * Reads the next line. A line ends with {@code "\n"} or {@code "\r\n"},
     * this end of line marker is not included in the result.
     *
     * @return the next line from the input.
     * @throws IOException for underlying {@code InputStream} errors.
     * @throws EOFException for the end of source stream.
     */
    public String readLine() throws IOException {
        synchronized (in) {
            // Read more data if we are at the end of the buffered data.
            // Though it's an error to read after an exception, we will let {@code fillBuf()}
            // throw again if that happens; thus we need to handle end == -1 as well as end == pos.
            if (buf == null) {
                throw new IOException("LineReader is closed");
            }
            // Covers both an empty buffer and end == -1 left by a failed fill, so a read after EOF
            // throws again rather than scanning stale bytes.
            if (pos >= end) {
                fillBuf();
            }
            // Try to find LF in the buffered data and return the line if successful.
            for (int i = pos; i != end; ++i) {
                if (buf[i] == '\n') {
                    // Strips a CR only if it sits inside the current buffer before the LF; a CR at
                    // the previous buffer's tail is handled by the copy's toString.
                    int lineEnd = (i != pos && buf[i - 1] == '\r') ? i - 1 : i;
                    String res = new String(buf, pos, lineEnd - pos, charset.name());
                    // Advances past the LF so the next call starts on the following line.
                    pos = i + 1;
                    return res;
                }
            }

            // Let's anticipate up to 80 characters on top of those already read.
            ByteArrayOutputStream out = new ByteArrayOutputStream(end - pos + 80) {
                @Override
                public String toString() {
                    // Drops a trailing CR so "abc\r\n" split across buffers still yields "abc".
                    int length = (count > 0 && buf[count - 1] == '\r') ? count - 1 : count;
                    try {
                        return new String(buf, 0, length, getCharset(LineReader.this).name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e); // Since we control the charset this will never happen.
                    }
                }
            };

            while (true) {
                // Saves the partial line before fillBuf overwrites the buffer from index 0.
                out.write(buf, pos, end - pos);
                // Mark unterminated line in case fillBuf throws EOFException.
                end = -1;
                // On EOF this throws and the partial line in out is discarded; end stays -1 so
                // isEndOfStream reports it.
                fillBuf();
                // Try to find LF in the buffered data and return the line if successful.
                for (int i = pos; i != end; ++i) {
                    if (buf[i] == '\n') {
                        // Skips the write when the LF is the first byte, leaving only earlier
                        // buffered bytes.
                        if (i != pos) {
                            out.write(buf, pos, i - pos);
                        }
                        pos = i + 1;
                        return out.toString();
                    }
                }
            }
        }
    }

    public final void fillBuf() throws IOException {
        // Always refills from index 0, so unread bytes must be copied out first; a zero-byte read
        // leaves pos == end.
        int result = in.read(buf, 0, buf.length);
        if (result == -1) {
            throw new EOFException();
        }
        pos = 0;
        end = result;
    }

    /**
     * True only after a fill hit EOF while a line was still unterminated.
     */
    public boolean isEndOfStream() {
        return end == -1;
    }
}
