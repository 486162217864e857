package telemetry.propagation;

/**
 * Writes a value for a key into a carrier.
 */
public interface TextMapSetter {

    /**
     * carrier comes unchanged from inject, so its type is up to the caller.
     */
    void set(Object carrier, String key, String value);
}
