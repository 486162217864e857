package com.ralrazo.aurora.compose;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function2;

/**
 * Caches the settings placeholder lambda under key 1905683467, which must match its trace key.
 */
public final class SettingsHostSingletons {
    public static final SettingsHostSingletons INSTANCE = new SettingsHostSingletons();
    public static Function2 placeholderLambda =
        ComposableLambdaKt.composableLambdaInstance(1905683467, false, SettingsPlaceholderContent.INSTANCE);

    public final Function2 getPlaceholderLambda() {
        return placeholderLambda;
    }
}
