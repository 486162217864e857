package json.core;

import com.azure.json.implementation.jackson.core.JsonGenerationException;
import com.azure.json.implementation.jackson.core.JsonGenerator;
import com.azure.json.implementation.jackson.core.d_2;
import com.azure.json.implementation.jackson.core.e_2;

import java.io.IOException;

import context.DuplicateDetector;
import context.WriteContext;

/**
 * Intermediate base class for {@link JsonGenerator}
 * implementations.
 * Contains common state that is independent
 * of actual underlying output notation.
 */
public abstract class AbstractJsonGenerator extends JsonGenerator {
    /**
     * Mask of the {@link JsonGenerator.Feature}s whose state this base class tracks.
     */
    public final static int TRACKED_FEATURES_MASK = JsonGenerator.Feature.WRITE_NUMBERS_AS_STRINGS.getMask()
            | JsonGenerator.Feature.ESCAPE_NON_ASCII.getMask()
            | JsonGenerator.Feature.STRICT_DUPLICATE_DETECTION.getMask();

    /**
     * Bit field of {@link JsonGenerator.Feature}s enabled.
     */
    public int features;

    /**
     * Object that keeps track of the current contextual state
     * of the generator.
     */
    public WriteContext writeContext;

    /**
     * Whether numbers are written as JSON strings.
     */
    public boolean numbersAsStrings;

    /**
     * Flag that indicates whether generator has been closed or not. Once
     * closed, it can no longer be used.
     */
    public boolean closed = false;

    /*
    /**********************************************************
    /* Construction, initialization
    /**********************************************************
     */

    public AbstractJsonGenerator(int features, e_2 codec)
    {
        this.features = features;
        // The duplicate detector exists only when STRICT_DUPLICATE_DETECTION is set; otherwise the
        // root context receives null.
        writeContext = WriteContext.createRoot(JsonGenerator.Feature.STRICT_DUPLICATE_DETECTION.enabledIn(features)
                ? DuplicateDetector.forGenerator(this) : null);
        // Read once at construction; later changes to features do not update this flag here.
        numbersAsStrings = JsonGenerator.Feature.WRITE_NUMBERS_AS_STRINGS.enabledIn(features);
    }

    /*
    /**********************************************************************
    /* Default implementations
    /**********************************************************************
     */

    @Override
    public void close() throws IOException
    {
        // Only marks the generator closed; nothing is flushed or released here.
        closed = true;
    }

    /*
    /**********************************************************************
    /* Convenience helper methods
    /**********************************************************************
     */

    /**
     * Helper method that combines a surrogate pair into a code point,
     * reporting an error if the second char is not a low surrogate.
     */
    public final int decodeSurrogate(int surr1, int surr2)
        throws JsonGenerationException
    {
        // Only the second char is validated here
        if (surr2 < 0xDC00 || surr2 > 0xDFFF) {;
            a(String.format(
                    "Incomplete surrogate pair: first char 0x%04X, second 0x%04X", surr1, surr2));
        }
        // surr1 is assumed to be a high surrogate and is not checked. E.g. 0xD83D, 0xDE00 gives
        // 0x10000 + (0x3D << 10) + 0x200 = 0x1F600.
        int c = 0x10000 + ((surr1 - 0xD800) << 10) + (surr2 - 0xDC00);
        return c;
    }

    /**
     * Exposes the current write context as the output context.
     */
    public d_2 getOutputContext() {
        return writeContext;
    }

    /**
     * Method for checking whether symbolic {@code feature} is enabled.
     *
     * @param f Feature whose state is being checked
     *
     * @return {@code True} if the {@code feature} is enabled; {@code false} if not
     */
    public final boolean isFeatureEnabled(JsonGenerator.Feature f) {
        // True when any bit of the feature's mask is set in features.
        return (features & f.getMask()) != 0;
    }
}
