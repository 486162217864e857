package com.ralrazo.aurora.compose;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function2;

/**
 * Holds each composable lambda once, so recompositions reuse the same instance. Each key must
 * match the one its content passes to traceEventStart.
 */
public final class CalendarManagementSingletons {
    public static final CalendarManagementSingletons INSTANCE = new CalendarManagementSingletons();
    public static Function2 topAddIconLambda =
        ComposableLambdaKt.composableLambdaInstance(-750060736, false, TopAddIconContent.INSTANCE);
    public static Function2 emptyLambda =
        ComposableLambdaKt.composableLambdaInstance(830514689, false, EmptyContent.INSTANCE);
    public static Function2 moreIconLambda =
        ComposableLambdaKt.composableLambdaInstance(1726767623, false, MoreIconContent.INSTANCE);

    public final Function2 getTopAddIconLambda() {
        return topAddIconLambda;
    }

    public final Function2 getEmptyLambda() {
        return emptyLambda;
    }

    public final Function2 getMoreIconLambda() {
        return moreIconLambda;
    }
}
