package com.ralrazo.aurora.activity;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function2;

public final class VipTestComposables {

    public static final VipTestComposables INSTANCE = new VipTestComposables();

    /**
     * Holds the more-actions icon and button lambdas. The button's content reads moreActionsIcon,
     * which is initialised first.
     */
    public static Function2 moreActionsIcon = ComposableLambdaKt.composableLambdaInstance(-526337113, false, MoreActionsIconComposable.INSTANCE);

    public static Function2 moreActionsButton = ComposableLambdaKt.composableLambdaInstance(1083711844, false, MoreActionsButtonComposable.INSTANCE);

    public final Function2 getMoreActionsIcon() {
        return moreActionsIcon;
    }

    public final Function2 getMoreActionsButton() {
        return moreActionsButton;
    }
}
