package telemetry.propagation;

import io.opentelemetry.context.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class CompositeTextMapPropagator implements TextMapPropagator {
    public final TextMapPropagator[] propagators;
    public final Collection fields;

    public CompositeTextMapPropagator(List propagatorList) {
        // Copied into an array, so later changes to propagatorList do not reach this propagator.
        this.propagators = new TextMapPropagator[propagatorList.size()];
        propagatorList.toArray(this.propagators);
        this.fields = Collections.unmodifiableList(collectFields(this.propagators));
    }

    public static List collectFields(TextMapPropagator[] propagators) {
        // LinkedHashSet drops repeated field names and keeps first-seen order, e.g. [a, b] plus
        // [b, c] gives [a, b, c].
        Set fieldSet = new LinkedHashSet();

        for(TextMapPropagator propagator : propagators) {
            fieldSet.addAll(propagator.fields());
        }

        return new ArrayList(fieldSet);
    }

    @Override
    public void inject(Context context, Object carrier, TextMapSetter setter) {
        // A null context or setter makes inject do nothing; carrier is passed through even if
        // null.
        if (context != null && setter != null) {
            for(TextMapPropagator propagator : this.propagators) {
                propagator.inject(context, carrier, setter);
            }

        }
    }

    @Override
    public Context extract(Context context, Object carrier, TextMapGetter getter) {
        // A null context yields the root context without running any propagator.
        if (context == null) {
            context = Context.root();
        } else {
            // A null getter returns the given context unchanged.
            if (getter == null) {
                return context;
            }

            // Each propagator receives the context returned by the previous one, so list order
            // matters.
            for(TextMapPropagator propagator : this.propagators) {
                context = propagator.extract(context, carrier, getter);
            }
        }

        return context;
    }

    @Override
    public Collection fields() {
        return this.fields;
    }

    @Override
    public String toString() {
        return "MultiTextMapPropagator{textMapPropagators=" + Arrays.toString(this.propagators) + "}";
    }
}
