package com.ralrazo.aurora.compose;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function2;

/**
 * Caches the FAQ lambda under key -1476837325, which must match FaqContent's trace key.
 */
public final class SubsFAQSingletons {
    public static final SubsFAQSingletons INSTANCE = new SubsFAQSingletons();
    public static Function2 faqLambda =
        ComposableLambdaKt.composableLambdaInstance(-1476837325, false, FaqContent.INSTANCE);

    public final Function2 getFaqLambda() {
        return faqLambda;
    }
}
