package q6;

import com.azure.json.implementation.jackson.core.JsonLocation;
import com.azure.json.implementation.jackson.core.io.IOContext;

import json.core.AbstractJsonParser;
import r6.ObjectCodec;

public abstract class JsonParserBase extends AbstractJsonParser {

    /**
     * Parallel to NON_NUMBER_VALUES: token i maps to value i. Both "Infinity" and "+Infinity" map
     * to positive infinity. Keep both arrays the same length and order.
     */
    public static final String[] NON_NUMBER_TOKENS = new String[]{
            "NaN", "Infinity", "+Infinity", "-Infinity"
    };

    public static final double[] NON_NUMBER_VALUES = new double[]{
            Double.NaN, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY
    };

    public final ObjectCodec outputContext;

    public int lineNumber;
    public int depth;

    /**
     * Starts with room for 8 entries.
     */
    public int[] scopeStack = new int[8];

    public boolean trailingFlag = false;

    public int lineStart = 0;

    public int baseColumn = 1;

    public JsonParserBase(IOContext ctxt, int parserFeatures, ObjectCodec codec) {
        super(ctxt, parserFeatures);
        outputContext = codec;
        inputBuffer = null;
        lineNumber = 0;
        depth = 1;
    }

    @Override
    public JsonLocation getTokenLocation() {
        // Column is 1-based, for example inputEnd 10 and tokenLength 4 give column 7.
        int column = inputEnd - tokenLength + 1;
        // The reported line is never below baseColumn, which starts at 1.
        int line = Math.max(currentLine, baseColumn);
        return new JsonLocation(
                getSourceReference(), totalBytes + (inputEnd - lineStart), -1L, line, column);
    }

    @Override
    public void closeInput() {
        lineStart = 0;
        inputPtr = 0;
    }

    @Override
    public void releaseBuffers() {
        super.releaseBuffers();
        // The codec from the constructor must be non-null, or releasing throws after the parser's
        // own buffers are freed.
        outputContext.releaseBuffers();
    }
}
