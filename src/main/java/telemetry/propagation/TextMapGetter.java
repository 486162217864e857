package telemetry.propagation;

import java.util.Collections;
import java.util.Iterator;

public interface TextMapGetter {

    String get(Object carrier, String key);

    /**
     * Yields at most one value: empty when get returns null, otherwise just that value.
     */
    default Iterator getAllValues(Object carrier, String key) {
        String value = get(carrier, key);
        return value == null ? Collections.emptyIterator() : Collections.singleton(value).iterator();
    }

}
