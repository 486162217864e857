package com.ralrazo.aurora.activity;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function2;

public final class MemoSearchComposables {

    /**
     * Wraps the three memo search slot contents once, at class load. Each key matches the key its
     * Content passes to traceEventStart, so change them in pairs.
     */
    public static final MemoSearchComposables INSTANCE = new MemoSearchComposables();

    public static Function2 searchIcon = ComposableLambdaKt.composableLambdaInstance(-919368788, false, SearchIconComposable.INSTANCE);

    public static Function2 searchHintText = ComposableLambdaKt.composableLambdaInstance(345484106, false, SearchHintComposable.INSTANCE);

    public static Function2 searchTrailingIcon = ComposableLambdaKt.composableLambdaInstance(640866960, false, SearchTrailingIconComposable.INSTANCE);

    public final Function2 getSearchIcon() {
        return searchIcon;
    }

    public final Function2 getSearchHintText() {
        return searchHintText;
    }

    public final Function2 getSearchTrailingIcon() {
        return searchTrailingIcon;
    }
}
