package json.core;

import com.azure.json.implementation.jackson.core.JsonParser;
import com.azure.json.implementation.jackson.core.io.ContentReference;
import com.azure.json.implementation.jackson.core.util.e_2;
import com.azure.json.implementation.jackson.core.util.f_2;

import java.io.IOException;

import context.DuplicateDetector;
import context.ReadContext;

/**
 * Intermediate base class for {@link JsonParser}
 * implementations. Contains common state that is independent
 * of actual underlying input source.
 */
public abstract class AbstractJsonParser extends NumberParserBase {
    public static final e_2 DEFAULT_CONFIG = JsonParser.b;

    public final com.azure.json.implementation.jackson.core.io.c_2 inputSource;
    public final f_2 bufferRecycler;

    /**
     * Information about parser context, context in which
     * the next token is to be parsed (root, array, object).
     */
    public ReadContext parsingContext;

    /**
     * Flag that indicates whether the parser has been closed.
     */
    public boolean closed;

    public int inputEnd;
    public int inputPtr;
    public long inputProcessed;
    public int inputRowStart;

    /**
     * Buffer handed back to the input source when buffers are released.
     */
    public char[] textBuffer;

    /**
     * Row counters start at 1.
     */
    public int inputRow = 1;
    public int tokenRow = 1;
    public int validNumberTypes = 0;

    public AbstractJsonParser(com.azure.json.implementation.jackson.core.io.c_2 inputSource, int features) {
        super(features);

        this.inputSource = inputSource;
        bufferRecycler = inputSource.i();
        // The duplicate detector exists only when STRICT_DUPLICATE_DETECTION is set; otherwise the
        // root context receives null.
        parsingContext = ReadContext.createRoot(JsonParser.Feature.STRICT_DUPLICATE_DETECTION.enabledIn(features) ? DuplicateDetector.forParser(this) : null);
    }

    @Override
    public void close() throws IOException {
        // The guard makes repeated close calls do nothing.
        if (!closed) {
            // Leaves inputEnd no lower than inputPtr once closed.
            inputEnd = Math.max(inputEnd, inputPtr);
            closed = true;
            try {
                closeInput();
            } finally {
                // Runs in finally, so buffers are released even when closeInput throws.
                releaseBuffers();
            }
        }
    }

    public abstract void closeInput() throws IOException;

    public ContentReference getSourceReference() {
        // Exposes the real source only when INCLUDE_SOURCE_IN_LOCATION is enabled; otherwise it
        // reports an unknown reference.
        if (JsonParser.Feature.INCLUDE_SOURCE_IN_LOCATION.enabledIn(a)) {
            return inputSource.j();
        }
        return ContentReference.unknown();
    }

    /**
     * Method called to release internal buffers owned by the base
     * reader. Called from {@link #close}, after the input has been closed.
     */
    public void releaseBuffers() {
        bufferRecycler.g();
        char[]buf = this.textBuffer;

        if (buf != null) {
            // Cleared before handing back, so a second release cannot return the same buffer
            // twice.
            this.textBuffer = null;
            inputSource.n(buf);
        }
    }
}
