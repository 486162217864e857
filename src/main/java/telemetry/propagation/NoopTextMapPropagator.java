package telemetry.propagation;

import io.opentelemetry.context.Context;

import java.util.Collection;
import java.util.Collections;

/**
 * Returned by composite() when it is given no propagators.
 */
public final class NoopTextMapPropagator implements TextMapPropagator {
    public static final NoopTextMapPropagator INSTANCE = new NoopTextMapPropagator();

    public static TextMapPropagator getInstance() {
        return INSTANCE;
    }

    @Override
    public void inject(Context context, Object carrier, TextMapSetter setter) {
    }

    @Override
    public Context extract(Context context, Object carrier, TextMapGetter getter) {
        // Never returns null: a null context becomes the root context.
        return context == null ? Context.root() : context;
    }

    @Override
    public Collection fields() {
        return Collections.emptyList();
    }

    @Override
    public String toString() {
        return "NoopTextMapPropagator";
    }
}
