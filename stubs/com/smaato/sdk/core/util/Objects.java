/* Stand-in for the Smaato SDK (com.smaato.android.sdk), which is not served here:
   its null-check helpers. */
package com.smaato.sdk.core.util;

import java.util.function.Consumer;

public final class Objects {
    private Objects() {
    }

    public static <T> void onNotNull(T value, Consumer<T> action) {
        if (value != null) {
            action.accept(value);
        }
    }
}
