package com.lorberio.libsync;

import kotlin.jvm.functions.Function0;

public interface ErrorPolicy {
    /**
     * Returns a no-argument callback built for the given feature.
     */
    Function0 createCallback(Object feature);
}
