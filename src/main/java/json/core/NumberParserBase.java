package json.core;

import com.azure.json.implementation.jackson.core.JsonParser;
import com.azure.json.implementation.jackson.core.JsonToken;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Intermediate base class for parser implementations, holding
 * shared numeric range constants and the current token.
 * Leaves actual low-level reading to sub-classes.
 */
public abstract class NumberParserBase extends JsonParser {
    /**
     * Reusable empty byte array, to avoid repeated
     * allocation.
     */
    public final static byte[] EMPTY_BYTES = new byte[0];

    /**
     * Reusable empty int array, to avoid repeated
     * allocation.
     */
    public final static int[] EMPTY_INTS = new int[0];

    /**
     * Constant used when <code>int</code> result would be needed.
     */
    public final static BigInteger BI_MIN_INT = BigInteger.valueOf(Integer.MIN_VALUE);

    /**
     * Constant used when <code>int</code> result would be needed.
     */
    public final static BigInteger BI_MAX_INT = BigInteger.valueOf(Integer.MAX_VALUE);

    /**
     * Constant used when <code>long</code> result would be needed.
     */
    public final static BigInteger BI_MIN_LONG = BigInteger.valueOf(Long.MIN_VALUE);

    /**
     * Constant used when <code>long</code> result would be needed.
     */
    public final static BigInteger BI_MAX_LONG = BigInteger.valueOf(Long.MAX_VALUE);

    /**
     * BigDecimal forms of the long and int bounds, so decimal values can be range-checked without
     * converting them first.
     */
    public final static BigDecimal BD_MIN_LONG = new BigDecimal(BI_MIN_LONG);
    public final static BigDecimal BD_MAX_LONG = new BigDecimal(BI_MAX_LONG);

    public final static BigDecimal BD_MIN_INT = new BigDecimal(BI_MIN_INT);
    public final static BigDecimal BD_MAX_INT = new BigDecimal(BI_MAX_INT);

    /**
     * Current token, if any.
     */
    public JsonToken currentToken;

    /**
     * Only passes the feature bits up; currentToken stays null until a token is read.
     */
    public NumberParserBase(int parserFeatures) {
        super(parserFeatures);
    }
}
