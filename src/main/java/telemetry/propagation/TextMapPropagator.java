package telemetry.propagation;

import io.opentelemetry.context.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public interface TextMapPropagator {

    /**
     * Zero propagators give the shared no-op instance, one is returned as is, and more are wrapped
     * in a composite.
     */
    static TextMapPropagator composite(Iterable propagators) {
        List list = new ArrayList();

        // Each element is cast, so an element that is not a TextMapPropagator throws
        // ClassCastException.
        for (TextMapPropagator propagator : (Iterable<TextMapPropagator>) propagators) {
            list.add(propagator);
        }

        if (list.isEmpty()) {
            return NoopTextMapPropagator.getInstance();
        } else {
            return list.size() == 1 ? (TextMapPropagator) list.get(0) : new CompositeTextMapPropagator(list);
        }
    }

    /**
     * Creates a TextMapPropagator from individual TextMapPropagators. extract context use the
     * order of given propagators.
     *
     * @see #composite(Iterable)
     */
    static TextMapPropagator composite(TextMapPropagator... propagators) {
        // A null array makes Arrays.asList throw NullPointerException.
        return composite(Arrays.asList(propagators));
    }

    void inject(Context context, Object carrier, TextMapSetter setter);

    Context extract(Context context, Object carrier, TextMapGetter getter);

    Collection fields();
}
