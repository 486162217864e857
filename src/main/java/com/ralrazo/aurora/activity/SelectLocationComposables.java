package com.ralrazo.aurora.activity;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function2;

public final class SelectLocationComposables {

    public static final SelectLocationComposables INSTANCE = new SelectLocationComposables();

    /**
     * Wraps the three location field slot contents once. Each key equals the key its Content
     * traces, so a changed key must change in both places.
     */
    public static Function2 locationIcon = ComposableLambdaKt.composableLambdaInstance(-751557427, false, LocationIconComposable.INSTANCE);

    public static Function2 locationHintText = ComposableLambdaKt.composableLambdaInstance(-932981013, false, LocationHintComposable.INSTANCE);

    public static Function2 locationTrailingIcon = ComposableLambdaKt.composableLambdaInstance(-2020006223, false, LocationTrailingIconComposable.INSTANCE);

    public final Function2 getLocationIcon() {
        return locationIcon;
    }

    public final Function2 getLocationHintText() {
        return locationHintText;
    }

    public final Function2 getLocationTrailingIcon() {
        return locationTrailingIcon;
    }
}
