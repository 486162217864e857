package com.ralrazo.aurora.activity;

import androidx.compose.material3.IconButtonKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Icon button whose click handler does nothing.
 */
public final class MoreActionsButtonComposable implements Function2 {

    public static final MoreActionsButtonComposable INSTANCE = new MoreActionsButtonComposable();

    /**
     * Click handler body: it has no effect and just returns Unit.
     */
    public static final Unit returnUnit() {
        return Unit.INSTANCE;
    }

    public final void Content(Composer composer, int changed) {
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1083711844, changed, -1, "com.ralrazo.aurora.activity.ComposableSingletons$VipTestActivityKt.lambda-2.<anonymous> (VipTestActivity.kt:79)");
        }
        // The lambda is built only when composer.rememberedValue() returns Composer.Empty, then handed to
        // composer.updateRememberedValue. Otherwise the returned value is reused, so recomposition creates no new
        // handler.
        composer.startReplaceGroup(-2097904369);
        Object value = composer.rememberedValue();
        if (value == Composer.Companion.getEmpty()) {
            value = (Function0) () -> returnUnit();
            composer.updateRememberedValue(value);
        }
        Function0 onClick = (Function0) value;
        composer.endReplaceGroup();
        // Content is moreActionsIcon, so the button and icon share one icon definition.
        IconButtonKt.IconButton(onClick, null, false, null, null, VipTestComposables.INSTANCE.getMoreActionsIcon(), composer, 196614, 30);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        Content((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }
}
