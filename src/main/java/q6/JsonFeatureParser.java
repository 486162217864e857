package q6;

import com.azure.json.implementation.jackson.core.JsonParser;
import com.azure.json.implementation.jackson.core.io.CharTypes;
import com.azure.json.implementation.jackson.core.io.IOContext;

import json.core.NumberParserBase;
import r6.ObjectCodec;

/**
 * Exposes the feature masks and the LATIN1 and UTF8 escape code tables as shared constants.
 */
public class JsonFeatureParser extends JsonParserBase {

    /**
     * Each mask is the bit of one parser feature, for testing against the parser's feature flags.
     */
    public final static int TRAILING_COMMA_MASK = JsonParser.Feature.ALLOW_TRAILING_COMMA.getMask();
    public final static int LEADING_ZEROS_MASK = JsonParser.Feature.ALLOW_NUMERIC_LEADING_ZEROS.getMask();
    public final static int MISSING_VALUES_MASK = JsonParser.Feature.ALLOW_MISSING_VALUES.getMask();
    public final static int SINGLE_QUOTES_MASK = JsonParser.Feature.ALLOW_SINGLE_QUOTES.getMask();
    public final static int UNQUOTED_NAMES_MASK = JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES.getMask();
    public final static int COMMENTS_MASK = JsonParser.Feature.ALLOW_COMMENTS.getMask();
    public final static int YAML_COMMENTS_MASK = JsonParser.Feature.ALLOW_YAML_COMMENTS.getMask();

    public final static int[] LATIN1_ESCAPE_CODES = CharTypes.g();
    public final static int[] UTF8_ESCAPE_CODES = CharTypes.f();

    public byte[] emptyBytes = NumberParserBase.EMPTY_BYTES;

    /**
     * Adds no state of its own; all setup happens in JsonParserBase.
     */
    public JsonFeatureParser(IOContext ctxt, int parserFeatures, ObjectCodec codec) {
        super(ctxt, parserFeatures, codec);
    }
}
