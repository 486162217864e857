@file:JvmName("QADetailComActivityKt")

package com.ralrazo.aurora.compose

import android.content.Context
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan

import androidx.compose.foundation.BackgroundKt
import androidx.compose.foundation.ClickableKt
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.ScrollKt
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.RecomposeScopeImplKt
import androidx.compose.runtime.Updater
import androidx.compose.runtime.n2_2
import androidx.compose.ui.Alignment
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.i_2
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration

import calendar.agenda.calendarplanner.agendaplanner.R

import com.ralrazo.aurora.model.QAModel
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import html.HtmlSpanFormatter
import q0.v_2
import app.theme.AppColors
import app.theme.AppTypography
import app.theme.LocalSkinColors as LocalAppColors

import java.util.Locale

import kotlin.collections.CollectionsKt___CollectionsKt
import kotlin.text.StringsKt__StringsKt

fun emptyAction() {
}

fun emptyClick() {
}

/**
 * The text argument is ignored, and the function is called with no arguments.
 */
fun invokeWithText(function: () -> Unit, it: String) {
    function()
}

fun qaDetailScreenUpdate(innerPadding: PaddingValues, model: QAModel?, scrollState: ScrollState, onClick: (() -> Unit)?, changed: Int, changed1: Int, composer: Composer, flags: Int) {
    // Restart entry: ORs bit 1 into changed to force the body to run again, keeping the same
    // default mask.
    qaDetailScreen(innerPadding, model, scrollState, onClick, composer, RecomposeScopeImplKt.a(changed or 1), changed1)
}

/**
 * One instruction line: a numbered label, or a dot when showIndex is false, followed by HTML step
 * text.
 */
fun stepRow(index: Int, textRes: Int, showIndex: Boolean, onClick: () -> Unit, composer: Composer, changed: Int) {
    var i = changed
    val startRestartGroup = composer.y(433151164)
    if ((changed and 6) == 0) {
        i = (if (startRestartGroup.u(index)) 4 else 2) or changed
    }
    if ((changed and 48) == 0) {
        i = i or (if (startRestartGroup.u(textRes)) 32 else 16)
    }
    if ((changed and 384) == 0) {
        i = i or (if (startRestartGroup.s(showIndex)) 256 else 128)
    }
    if ((changed and 3072) == 0) {
        i = i or (if (startRestartGroup.O(onClick)) 2048 else 1024)
    }
    // This skip test follows the same pattern as qaDetailScreen, with 1171 covering bit 1 plus the
    // lowest "different" bit of each of the four parameters.
    if ((i and 1171) == 1170 && startRestartGroup.b()) {
        startRestartGroup.k()
    } else {
        if (ComposerKt.J()) {
            ComposerKt.S(433151164, i, -1, "com.ralrazo.aurora.compose.StepRow (QADetailComActivity.kt:297)")
        }
        val mod = Modifier.Companion
        val alignment = Alignment.Companion
        val boxMeasurePolicy = BoxKt.h(alignment.o(), false)
        val compositeKeyHash = ComposablesKt.a(startRestartGroup, 0)
        val localMap = startRestartGroup.d()
        val materialized = ComposedModifierKt.e(startRestartGroup, mod)
        val constructor = ComposeUiNode.Companion
        val factory = constructor.a()
        if (startRestartGroup.z() == null) {
            ComposablesKt.c()
        }
        startRestartGroup.i()
        if (startRestartGroup.x()) {
            startRestartGroup.S(factory)
        } else {
            startRestartGroup.e()
        }
        val maybeCache = Updater.a(startRestartGroup)
        Updater.c(maybeCache, boxMeasurePolicy, constructor.c())
        Updater.c(maybeCache, localMap, constructor.e())
        val setCompositeKeyHash = constructor.b()
        if (maybeCache.x() || maybeCache.M() != compositeKeyHash) {
            maybeCache.F(compositeKeyHash)
            maybeCache.c(compositeKeyHash, setCompositeKeyHash)
        }
        Updater.c(maybeCache, materialized, constructor.d())
        val boxScopeInstance = BoxScopeInstance
        val rowModifier = SizeKt.C(mod, null, false, 3, null)
        val measurePolicy = RowKt.b(Arrangement.f(), alignment.l(), startRestartGroup, 0)
        val compositeKeyHash2 = ComposablesKt.a(startRestartGroup, 0)
        val localMap2 = startRestartGroup.d()
        val materialized2 = ComposedModifierKt.e(startRestartGroup, rowModifier)
        val factory2 = constructor.a()
        if (startRestartGroup.z() == null) {
            ComposablesKt.c()
        }
        startRestartGroup.i()
        if (startRestartGroup.x()) {
            startRestartGroup.S(factory2)
        } else {
            startRestartGroup.e()
        }
        val maybeCache2 = Updater.a(startRestartGroup)
        Updater.c(maybeCache2, measurePolicy, constructor.c())
        Updater.c(maybeCache2, localMap2, constructor.e())
        val setCompositeKeyHash2 = constructor.b()
        if (maybeCache2.x() || maybeCache2.M() != compositeKeyHash2) {
            maybeCache2.F(compositeKeyHash2)
            maybeCache2.c(compositeKeyHash2, setCompositeKeyHash2)
        }
        Updater.c(maybeCache2, materialized2, constructor.d())
        val rowScope: RowScope = RowScopeInstance

        // The index is shown 1-based. Index 0 gives "1." and index 4 gives "5.". The single-space
        // label keeps the label column occupied when the dot is drawn.
        val label = if (showIndex) "${index + 1}." else " "
        val labelStyle = TextStyle.c(AppTypography.getBodyStyle(), 0L, v_2.g(14), null, null, null, null, null, 0L, null, null, null, 0L, null,
            null, null, 0, 0, 0L, null, null, null, 0, 0, null, 16777213, null)
        TextKt.c(
            label,
            null,
            Color.k((startRestartGroup.D(LocalAppColors.getLocal()) as AppColors).getTextColor(), 0.87f, 0.0f, 0.0f, 0.0f, 14, null),
            0L, null, null, null, 0L, null, null, v_2.g(22), 0, false, 0, 0, null, labelStyle, startRestartGroup, 0, 6, 64506
        )

        startRestartGroup.q(-646075088)
        if (!showIndex) {
            // Dot shown in place of the step number
            BoxKt.a(
                BackgroundKt.a(
                    rowScope.b(SizeKt.t(mod, q0.h_2.h(5f)), alignment.i()),
                    Color.k((startRestartGroup.D(LocalAppColors.getLocal()) as AppColors).getTextColor(), 0.8f, 0.0f, 0.0f, 0.0f, 14, null),
                    o.h_2.h()
                ),
                startRestartGroup,
                0
            )
        }
        startRestartGroup.n()
        startRestartGroup.g()

        // (i shr 3) and 14 shifts textRes's bits into the first-parameter slot of
        // htmlStringResource.
        val stepText = htmlStringResource(textRes, startRestartGroup, (i shr 3) and 14)
        val bottomPadding = q0.h_2.h(6f)
        // The step text is clickable only when it contains coloured spans. Plain steps ignore taps
        // even though onClick is passed in.
        val stepModifier = ClickableKt.d(
            PaddingKt.m(mod, q0.h_2.h(18f), 0.0f, 0.0f, bottomPadding, 6, null),
            stepText.hasColoredSpans(),
            null,
            null,
            onClick,
            6,
            null
        )
        val stepStyle = TextStyle.c(AppTypography.getBodyStyle(), 0L, v_2.g(14), null, null, null, null, null, 0L, null, null, null, 0L, null,
            null, null, 0, 0, 0L, null, null, null, 0, 0, null, 16777213, null)
        TextKt.d(
            stepText,
            stepModifier,
            Color.k((startRestartGroup.D(LocalAppColors.getLocal()) as AppColors).getTextColor(), 0.87f, 0.0f, 0.0f, 0.0f, 14, null),
            0L, null, null, null, 0L, null, null, v_2.g(22), 0, false, 0, 0, null, null, stepStyle, startRestartGroup, 0, 6, 130040
        )
        startRestartGroup.g()
        if (ComposerKt.J()) {
            ComposerKt.R()
        }
    }
    val scope = startRestartGroup.A()
    scope?.a { composer2, flags ->
        stepRowUpdate(index, textRes, showIndex, onClick, changed, composer2, flags)
    }
}

fun stepRowUpdate(index: Int, textRes: Int, showIndex: Boolean, onClick: () -> Unit, changed: Int, composer: Composer, flags: Int) {
    stepRow(index, textRes, showIndex, onClick, composer, RecomposeScopeImplKt.a(changed or 1))
}

/**
 * True when any span style has a colour other than the companion's e() colour. For example, a
 * string whose only span is bold and uncoloured returns false.
 */
fun AnnotatedString.hasColoredSpans(): Boolean {
    return g().any { !Color.m(it.e().g(), Color.Companion.e()) }
}

/**
 * Loads a styled string resource, converts it to HTML and then to an AnnotatedString. The result
 * has trimmed text plus the parsed span styles and string annotations.
 */
fun htmlStringResource(resId: Int, composer: Composer, changed: Int): AnnotatedString {
    composer.q(144440000)
    if (ComposerKt.J()) {
        ComposerKt.S(144440000, changed, -1, "com.ralrazo.aurora.compose.htmlStringResource (QADetailComActivity.kt:532)")
    }
    val companion = AnnotatedString.Companion
    val charSequence = (composer.D(AndroidCompositionLocals_androidKt.g()) as Context).getText(resId)
    val html = HtmlSpanFormatter.toHtml(SpannedString.valueOf(charSequence), 1)
    val htmlString = i_2.d(companion, html, null, null, 6, null)
    // The text is replaced by its trimmed form, but span and annotation ranges are copied
    // unchanged. They stay aligned only while the trimmed text keeps the original character
    // positions.
    val trimmedText = StringsKt__StringsKt.f1(htmlString.k()).toString()
    val builder = AnnotatedString.Builder()
    builder.k(trimmedText)
    // Span styles are copied first and string annotations second. Both keep their original start
    // and end.
    for (range in htmlString.g()) {
        builder.e(range.e(), range.f(), range.d())
    }
    for (range2 in htmlString.i(0, htmlString.length)) {
        builder.c(range2.g(), range2.e(), range2.f(), range2.d())
    }
    val buildAnnotatedString = builder.q()
    if (ComposerKt.J()) {
        ComposerKt.R()
    }
    composer.n()
    return buildAnnotatedString
}

/**
 * Picks the repeat illustration by current language, matched case-insensitively with Locale.ROOT.
 * A null or unlisted language falls back to the default drawable.
 */
fun getRepeatIconRes(): Int {
    val language = ShareFeedbackUtils.getCurrentLanguage()?.lowercase(Locale.ROOT)
    return when (language) {
        "de" -> R.drawable.qa_repeat_de
        "es" -> R.drawable.qa_repeat_es
        "fr" -> R.drawable.qa_repeat_fr
        "it" -> R.drawable.qa_repeat_it
        "pt" -> R.drawable.qa_repeat_pt
        else -> R.drawable.qa_repeat_default
    }
}

/**
 * One column pairing a 50-unit square icon with a 12 sp label at 0.3 alpha. Five of these share
 * one row on the attachment screen.
 */
fun attachmentInfo(iconRes: Int, stringRes: Int, composer: Composer, changed: Int) {
    var i = changed
    val startRestartGroup = composer.y(964535909)
    if ((changed and 6) == 0) {
        i = (if (startRestartGroup.u(iconRes)) 4 else 2) or changed
    }
    if ((changed and 48) == 0) {
        i = i or (if (startRestartGroup.u(stringRes)) 32 else 16)
    }
    if ((i and 19) == 18 && startRestartGroup.b()) {
        startRestartGroup.k()
    } else {
        if (ComposerKt.J()) {
            ComposerKt.S(964535909, i, -1, "com.ralrazo.aurora.compose.AttachmentInfo (QADetailComActivity.kt:508)")
        }
        val mod = Modifier.Companion
        val paddedModifier = PaddingKt.k(mod, 0.0f, q0.h_2.h(16f), 1, null)
        val horizontalAlignment = Alignment.Companion.g()
        val measurePolicy = ColumnKt.a(Arrangement.g(), horizontalAlignment, startRestartGroup, 48)
        val compositeKeyHash = ComposablesKt.a(startRestartGroup, 0)
        val compositionLocalMap = startRestartGroup.d()
        val materialized = ComposedModifierKt.e(startRestartGroup, paddedModifier)
        val constructor = ComposeUiNode.Companion
        val factory = constructor.a()
        if (startRestartGroup.z() == null) {
            ComposablesKt.c()
        }
        startRestartGroup.i()
        if (startRestartGroup.x()) {
            startRestartGroup.S(factory)
        } else {
            startRestartGroup.e()
        }
        val maybeCache = Updater.a(startRestartGroup)
        Updater.c(maybeCache, measurePolicy, constructor.c())
        Updater.c(maybeCache, compositionLocalMap, constructor.e())
        val setCompositeKeyHash = constructor.b()
        if (maybeCache.x() || maybeCache.M() != compositeKeyHash) {
            maybeCache.F(compositeKeyHash)
            maybeCache.c(compositeKeyHash, setCompositeKeyHash)
        }
        Updater.c(maybeCache, materialized, constructor.d())
        val columnScopeInstance = ColumnScopeInstance
        // i and 14 keeps only iconRes's bits, so the painter call sees whether iconRes changed.
        ImageKt.a(j0.e_2.c(iconRes, startRestartGroup, i and 14), null, SizeKt.y(mod, q0.h_2.h(50f)), null, null, 0.0f, null,
            startRestartGroup, 432, 120)
        SpacerKt.a(SizeKt.t(mod, q0.h_2.h(8f)), startRestartGroup, 6)

        val stringResVal = j0.h_2.a(stringRes, startRestartGroup, (i shr 3) and 14)
        val baseStyle = AppTypography.getBodyStyle()
        val fontSize = v_2.g(12)
        TextKt.c(
            stringResVal, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
            TextStyle.c(
                baseStyle,
                Color.k((startRestartGroup.D(LocalAppColors.getLocal()) as AppColors).getTextColor(), 0.3f, 0.0f, 0.0f, 0.0f, 14, null),
                fontSize, null, null, null, null, null, 0L, null, null, null, 0L, null, null, null, 0, 0, 0L, null, null,
                null, 0, 0, null, 16777212, null
            ),
            startRestartGroup, 0, 0, 65534
        )
        startRestartGroup.g()
        if (ComposerKt.J()) {
            ComposerKt.R()
        }
    }
    val scope = startRestartGroup.A()
    scope?.a { composer2, flags ->
        attachmentInfoUpdate(iconRes, stringRes, changed, composer2, flags)
    }
}

fun attachmentInfoUpdate(iconRes: Int, stringRes: Int, changed: Int, composer: Composer, flags: Int) {
    attachmentInfo(iconRes, stringRes, composer, RecomposeScopeImplKt.a(changed or 1))
}

/**
 * One comparison row: a label on the left, an always-present pro icon, and a basic icon that
 * depends on availableInBasic.
 */
fun benefitsList(textRes: Int, availableInBasic: Boolean, backgroundColor: Long, iconTintColor: Long, composer: Composer, changed: Int) {
    var i = changed
    val startRestartGroup = composer.y(2002913973)
    if ((changed and 6) == 0) {
        i = (if (startRestartGroup.u(textRes)) 4 else 2) or changed
    }
    if ((changed and 48) == 0) {
        i = i or (if (startRestartGroup.s(availableInBasic)) 32 else 16)
    }
    if ((changed and 384) == 0) {
        i = i or (if (startRestartGroup.v(backgroundColor)) 256 else 128)
    }
    if ((changed and 3072) == 0) {
        i = i or (if (startRestartGroup.v(iconTintColor)) 2048 else 1024)
    }
    if ((i and 1171) == 1170 && startRestartGroup.b()) {
        startRestartGroup.k()
    } else {
        if (ComposerKt.J()) {
            ComposerKt.S(2002913973, i, -1, "com.ralrazo.aurora.compose.BenefitsList (QADetailComActivity.kt:465)")
        }
        val mod = Modifier.Companion
        val paddingValues = PaddingKt.m(
            BackgroundKt.b(SizeKt.h(SizeKt.i(mod, q0.h_2.h(48f)), 0.0f, 1, null), backgroundColor, null, 2, null),
            q0.h_2.h(16f), 0.0f, q0.h_2.h(10f), 0.0f, 10, null
        )
        val verticalAlignment = Alignment.Companion.i()
        val measurePolicy = RowKt.b(Arrangement.c(), verticalAlignment, startRestartGroup, 54)
        val compositeKeyHash = ComposablesKt.a(startRestartGroup, 0)
        val compositionLocalMap = startRestartGroup.d()
        val materialized = ComposedModifierKt.e(startRestartGroup, paddingValues)
        val constructor = ComposeUiNode.Companion
        val factory = constructor.a()
        if (startRestartGroup.z() == null) {
            ComposablesKt.c()
        }
        startRestartGroup.i()
        if (startRestartGroup.x()) {
            startRestartGroup.S(factory)
        } else {
            startRestartGroup.e()
        }
        val maybeCache = Updater.a(startRestartGroup)
        Updater.c(maybeCache, measurePolicy, constructor.c())
        Updater.c(maybeCache, compositionLocalMap, constructor.e())
        val setCompositeKeyHash = constructor.b()
        if (maybeCache.x() || maybeCache.M() != compositeKeyHash) {
            maybeCache.F(compositeKeyHash)
            maybeCache.c(compositeKeyHash, setCompositeKeyHash)
        }
        Updater.c(maybeCache, materialized, constructor.d())
        val rowScopeInstance = RowScopeInstance
        // The label takes half the row width. The weighted spacer pushes the two 54-unit icon
        // columns to the right edge.
        TextKt.c(
            j0.h_2.a(textRes, startRestartGroup, i and 14), SizeKt.g(mod, 0.5f), 0L, 0L, null, null, null, 0L, null, null, 0L, 0,
            false, 0, 0, null,
            TextStyle.c(
                AppTypography.getBodyStyle(),
                Color.k((startRestartGroup.D(LocalAppColors.getLocal()) as AppColors).getTextColor(), 0.87f, 0.0f, 0.0f, 0.0f, 14, null),
                v_2.g(12), null, null, null, null, null, 0L, null, null, null, 0L, null, null, null, 0, 0, 0L, null,
                null, null, 0, 0, null, 16777212, null
            ),
            startRestartGroup, 48, 0, 65532
        )
        SpacerKt.a(RowScope.c(rowScopeInstance, mod, 1.0f, false, 2, null), startRestartGroup, 0)
        val painterResource = j0.e_2.c(R.drawable.pro_pro_has, startRestartGroup, 6)
        val iconModifier = SizeKt.i(mod, q0.h_2.h(18f))
        ImageKt.a(painterResource, null, SizeKt.y(iconModifier, q0.h_2.h(54f)), null, null, 0.0f, null, startRestartGroup, 432, 120)
        ImageKt.a(
            j0.e_2.c(if (availableInBasic) R.drawable.pro_basic_has else R.drawable.pro_basic_no, startRestartGroup, 0),
            null,
            SizeKt.y(SizeKt.i(mod, q0.h_2.h(18f)), q0.h_2.h(54f)),
            null,
            null,
            0.0f,
            if (availableInBasic) null else ColorFilter.Companion.b(ColorFilter.Companion, iconTintColor, 0, 2, null),
            startRestartGroup,
            432,
            56
        )
        startRestartGroup.g()
        if (ComposerKt.J()) {
            ComposerKt.R()
        }
    }
    val scope = startRestartGroup.A()
    scope?.a { composer2, flags ->
        benefitsListUpdate(textRes, availableInBasic, backgroundColor, iconTintColor, changed, composer2, flags)
    }
}

fun benefitsListUpdate(
    textRes: Int,
    availableInBasic: Boolean,
    backgroundColor: Long,
    iconTintColor: Long,
    changed: Int,
    composer: Composer,
    flags: Int
) {
    benefitsList(
        textRes,
        availableInBasic,
        backgroundColor,
        iconTintColor,
        composer,
        RecomposeScopeImplKt.a(changed or 1)
    )
}

/**
 * Three fixed gesture steps. The last image is larger (180 versus 140), and the first step has
 * less top padding (8 versus 20).
 */
fun gestureGuide(composer: Composer, changed: Int) {
    val startRestartGroup = composer.y(2121886119)
    // Without parameters, a changed value of 0 is the only case where skipping is considered.
    if (changed == 0 && startRestartGroup.b()) {
        startRestartGroup.k()
    } else {
        if (ComposerKt.J()) {
            ComposerKt.S(2121886119, changed, -1, "com.ralrazo.aurora.compose.GestureGuide (QADetailComActivity.kt:254)")
        }
        // 3510 is 6 + 48 + 384 + 3072, which marks all four arguments as static constants so their
        // checks are skipped.
        gestureStep(R.string.qa_gesture_step1, R.drawable.qa_gesture_step1, q0.h_2.h(140f), q0.h_2.h(8f), startRestartGroup, 3510)
        gestureStep(R.string.qa_gesture_step2, R.drawable.qa_gesture_step2, q0.h_2.h(140f), q0.h_2.h(20f), startRestartGroup, 3510)
        gestureStep(R.string.qa_gesture_step3, R.drawable.qa_gesture_step3, q0.h_2.h(180f), q0.h_2.h(20f), startRestartGroup, 3510)
        if (ComposerKt.J()) {
            ComposerKt.R()
        }
    }
    val endRestartGroup = startRestartGroup.A()
    endRestartGroup?.a { composer2, flags ->
        gestureGuideUpdate(changed, composer2, flags)
    }
}

fun gestureGuideUpdate(changed: Int, composer: Composer, flags: Int) {
    gestureGuide(composer, RecomposeScopeImplKt.a(changed or 1))
}

fun gestureStep(textRes: Int, imageRes: Int, imageSize: Float, topPadding: Float, composer: Composer, changed: Int) {
    var i = changed
    val startRestartGroup = composer.y(-122329731)
    if ((changed and 6) == 0) {
        i = (if (startRestartGroup.u(textRes)) 4 else 2) or changed
    }
    if ((changed and 48) == 0) {
        i = i or (if (startRestartGroup.u(imageRes)) 32 else 16)
    }
    if ((changed and 384) == 0) {
        i = i or (if (startRestartGroup.t(imageSize)) 256 else 128)
    }
    if ((changed and 3072) == 0) {
        i = i or (if (startRestartGroup.t(topPadding)) 2048 else 1024)
    }
    if ((i and 1171) == 1170 && startRestartGroup.b()) {
        startRestartGroup.k()
    } else {
        if (ComposerKt.J()) {
            ComposerKt.S(-122329731, i, -1, "com.ralrazo.aurora.compose.GestureStep (QADetailComActivity.kt:266)")
        }
        val text = j0.h_2.a(textRes, startRestartGroup, i and 14)
        val mod = Modifier.Companion
        val textModifier = PaddingKt.m(mod, 0.0f, topPadding, 0.0f, 0.0f, 13, null)
        val textStyle = TextStyle.c(AppTypography.getBodyStyle(), 0L, v_2.g(14), null, null, null, null, null, 0L, null, null, null, 0L, null,
            null, null, 0, 0, 0L, null, null, null, 0, 0, null, 16777213, null)
        TextKt.c(
            text,
            textModifier,
            Color.k((startRestartGroup.D(LocalAppColors.getLocal()) as AppColors).getTextColor(), 0.87f, 0.0f, 0.0f, 0.0f, 14, null),
            0L, null, null, null, 0L, null, null, v_2.g(22), 0, false, 0, 0, null, textStyle, startRestartGroup, 0, 6, 64504
        )
        // (i shr 3) and 14 passes imageRes's bits into the painter call.
        ImageKt.a(
            j0.e_2.c(imageRes, startRestartGroup, (i shr 3) and 14),
            null,
            SizeKt.y(PaddingKt.m(mod, 0.0f, q0.h_2.h(12f), 0.0f, 0.0f, 13, null), imageSize),
            null,
            ContentScale.Companion.c(),
            0.0f,
            null,
            startRestartGroup,
            24624,
            104
        )
        if (ComposerKt.J()) {
            ComposerKt.R()
        }
    }
    val scope = startRestartGroup.A()
    scope?.a { composer2, flags ->
        gestureStepUpdate(textRes, imageRes, imageSize, topPadding, changed, composer2, flags)
    }
}

fun gestureStepUpdate(textRes: Int, imageRes: Int, imageSize: Float, topPadding: Float, changed: Int, composer: Composer, flags: Int) {
    gestureStep(textRes, imageRes, imageSize, topPadding, composer, RecomposeScopeImplKt.a(changed or 1))
}

/**
 * Shows an HTML-formatted string resource. Text ranges that carry a foreground colour are drawn
 * underlined and report their own text to onClick when tapped.
 */
fun htmlClickableText(
    textRes: Int,
    modifier: Modifier,
    onClick: (String) -> Unit,
    composer: Composer,
    changed: Int,
    defaultMask: Int
) {
    var i = changed
    val startRestartGroup = composer.y(-1923518021)
    // Each defaulted parameter forces its bits: 6 for textRes, 48 for modifier, 384 for onClick.
    // This keeps the skip test at 147 (1 + 2 + 16 + 128) consistent.
    if ((defaultMask and 1) != 0) {
        i = changed or 6
    } else if ((changed and 6) == 0) {
        i = (if (startRestartGroup.u(textRes)) 4 else 2) or changed
    }
    val modifierDefault = defaultMask and 2
    var modifier2: Modifier = modifier
    if (modifierDefault != 0) {
        i = i or 48
    } else if ((changed and 48) == 0) {
        i = i or (if (startRestartGroup.p(modifier)) 32 else 16)
    }
    if ((defaultMask and 4) != 0) {
        i = i or 384
    } else if ((changed and 384) == 0) {
        i = i or (if (startRestartGroup.O(onClick)) 256 else 128)
    }
    if ((i and 147) == 146 && startRestartGroup.b()) {
        startRestartGroup.k()
    } else {
        if (modifierDefault != 0) {
            modifier2 = Modifier.Companion
        }
        if (ComposerKt.J()) {
            ComposerKt.S(-1923518021, i, -1, "com.ralrazo.aurora.compose.HtmlClickableText (QADetailComActivity.kt:578)")
        }
        val charSequence = (startRestartGroup.D(AndroidCompositionLocals_androidKt.g()) as Context).getText(textRes)
        val htmlText = HtmlSpanFormatter.toHtml(SpannedString.valueOf(charSequence), 1)
        startRestartGroup.q(485645919)
        val changedHtml = startRestartGroup.p(htmlText)
        var rememberedValue = startRestartGroup.M()
        // The parsed Spanned is recomputed only when the generated HTML string changes.
        if (changedHtml || rememberedValue == Composer.Companion.a()) {
            rememberedValue = androidx.core.text.HtmlCompat.fromHtml(htmlText, 0)
            startRestartGroup.F(rememberedValue)
        }
        val htmlSpanned = rememberedValue as Spanned
        startRestartGroup.n()
        // Span offsets are reused on plainText below, so every span end must lie within plainText.
        // Otherwise substring throws.
        val plainText = StringsKt__StringsKt.g1(htmlSpanned.toString()).toString()
        val builder = AnnotatedString.Builder()
        builder.k(plainText)
        // Colored spans become underlined, clickable ranges
        val foregroundSpans = htmlSpanned.getSpans(0, htmlSpanned.length, ForegroundColorSpan::class.java)
        for (span in foregroundSpans) {
            val start = htmlSpanned.getSpanStart(span)
            val end = htmlSpanned.getSpanEnd(span)
            val color = span.foregroundColor
            builder.e(
                SpanStyle(color = ColorKt.b(color), textDecoration = TextDecoration.Companion.d()),
                start,
                end
            )
            val substring = plainText.substring(start, end)
            // The annotation stores the visible substring under the "clickable" tag. For example,
            // a span covering 5..9 of "Open Settings now" stores "Sett".
            builder.c("clickable", substring, start, end)
        }
        val annotated = builder.q()

        startRestartGroup.q(485679633)
        var rememberedState = startRestartGroup.M()
        val companion = Composer.Companion
        // The layout holder is remembered with no key, so it survives recomposition and is filled
        // in by onTextLayout.
        if (rememberedState == companion.a()) {
            rememberedState = n2_2.g(null, null, 2, null)
            startRestartGroup.F(rememberedState)
        }
        @Suppress("UNCHECKED_CAST")
        val layoutResult = rememberedState as MutableState<TextLayoutResult?>
        startRestartGroup.n()
        val lineHeight = v_2.g(26)
        val textStyle = TextStyle.c(AppTypography.getBodyStyle(), 0L, v_2.g(14), null, null, null, null, null, 0L, null, null, null, 0L, null,
            null, null, 0, 0, 0L, null, null, null, 0, 0, null, 16777213, null)
        val pointerKey = Unit
        startRestartGroup.q(485688780)
        // The gesture block is rebuilt when onClick's bits read 256 (its check reported a change)
        // or when the annotated text changes.
        val invalid = ((i and 896) == 256) or startRestartGroup.p(annotated)
        var rememberedBlock = startRestartGroup.M()
        if (invalid || rememberedBlock == companion.a()) {
            val pointerBlock: suspend PointerInputScope.() -> Unit = {
                detectTapGestures(onTap = { offset ->
                    val layout = layoutResult.value
                    if (layout != null) {
                        val position = layout.x(offset)
                        // Only the first matching annotation is used. A tap outside every coloured
                        // range does nothing.
                        val range = CollectionsKt___CollectionsKt.l0(annotated.j("clickable", position, position))
                        if (range != null) {
                            onClick(range.e())
                        }
                    }
                })
            }
            rememberedBlock = pointerBlock
            startRestartGroup.F(rememberedBlock)
        }
        @Suppress("UNCHECKED_CAST")
        val tapBlock = rememberedBlock as suspend PointerInputScope.() -> Unit
        startRestartGroup.n()
        // The pointer input is keyed on Unit, so the detector coroutine is not restarted on its
        // own when the block is replaced.
        val pointerModifier = modifier2.pointerInput(pointerKey, tapBlock)
        startRestartGroup.q(485683224)
        var rememberedLayout = startRestartGroup.M()
        if (rememberedLayout == companion.a()) {
            rememberedLayout = { result: TextLayoutResult -> storeTextLayout(layoutResult, result) }
            startRestartGroup.F(rememberedLayout)
        }
        @Suppress("UNCHECKED_CAST")
        val onTextLayout = rememberedLayout as (TextLayoutResult) -> Unit
        startRestartGroup.n()
        TextKt.d(
            annotated, pointerModifier, 0L, 0L, null, null, null, 0L, null, null, lineHeight, 0, false, 0, 0, null, onTextLayout,
            textStyle, startRestartGroup, 0, 1572870, 64508
        )
        if (ComposerKt.J()) {
            ComposerKt.R()
        }
    }
    val endRestartGroup = startRestartGroup.A()
    if (endRestartGroup != null) {
        val modifier3 = modifier2
        endRestartGroup.a { composer2, flags ->
            htmlClickableTextUpdate(textRes, modifier3, onClick, changed, defaultMask, composer2, flags)
        }
    }
}

/**
 * Stores the latest layout so tap handling can map positions to characters.
 */
fun storeTextLayout(layoutResult: MutableState<TextLayoutResult?>, it: TextLayoutResult) {
    layoutResult.value = it
}

fun htmlClickableTextUpdate(
    textRes: Int,
    modifier: Modifier,
    onClick: (String) -> Unit,
    changed: Int,
    defaultMask: Int,
    composer: Composer,
    flags: Int
) {
    htmlClickableText(textRes, modifier, onClick, composer, RecomposeScopeImplKt.a(changed or 1), defaultMask)
}

/**
 * The pro/free comparison table. It has a title, a header row, 19 feature rows on alternating
 * backgrounds, and a footer with rounded bottom corners.
 */
fun layoutFeature(composer: Composer, changed: Int) {
    val startRestartGroup = composer.y(-2104761852)
    if (changed == 0 && startRestartGroup.b()) {
        startRestartGroup.k()
    } else {
        if (ComposerKt.J()) {
            ComposerKt.S(-2104761852, changed, -1, "com.ralrazo.aurora.compose.LayoutFeature (QADetailComActivity.kt:335)")
        }
        // The deselected colour is the text colour at 5% alpha and is used for the striping. The
        // selected rows use the companion's d() colour.
        val containerColorDeselect = Color.k((startRestartGroup.D(LocalAppColors.getLocal()) as AppColors).getTextColor(), 0.05f, 0.0f, 0.0f, 0.0f, 14, null)
        val secondaryTextColor = Color.k((startRestartGroup.D(LocalAppColors.getLocal()) as AppColors).getTextColor(), 0.87f, 0.0f, 0.0f, 0.0f, 14, null)
        val containerColorSelect = Color.Companion.d()
        val mod = Modifier.Companion
        val surfaceColor = (startRestartGroup.D(LocalAppColors.getLocal()) as AppColors).getSurfaceColor()
        val outerModifier = SizeKt.h(BackgroundKt.a(mod, surfaceColor, o.h_2.e(q0.h_2.h(12f))), 0.0f, 1, null)
        val arrangement = Arrangement
        val verticalArrangement = arrangement.g()
        val alignment = Alignment.Companion
        val measurePolicy = ColumnKt.a(verticalArrangement, alignment.k(), startRestartGroup, 0)
        val compositeKeyHash = ComposablesKt.a(startRestartGroup, 0)
        val localMap = startRestartGroup.d()
        val materialized = ComposedModifierKt.e(startRestartGroup, outerModifier)
        val constructor = ComposeUiNode.Companion
        val factory = constructor.a()
        if (startRestartGroup.z() == null) {
            ComposablesKt.c()
        }
        startRestartGroup.i()
        if (startRestartGroup.x()) {
            startRestartGroup.S(factory)
        } else {
            startRestartGroup.e()
        }
        val maybeCache = Updater.a(startRestartGroup)
        Updater.c(maybeCache, measurePolicy, constructor.c())
        Updater.c(maybeCache, localMap, constructor.e())
        val setCompositeKeyHash = constructor.b()
        if (maybeCache.x() || maybeCache.M() != compositeKeyHash) {
            maybeCache.F(compositeKeyHash)
            maybeCache.c(compositeKeyHash, setCompositeKeyHash)
        }
        Updater.c(maybeCache, materialized, constructor.d())
        val columnScopeInstance = ColumnScopeInstance
        val headerModifier = SizeKt.i(mod, q0.h_2.h(48f))
        val measurePolicy2 = ColumnKt.a(arrangement.b(), alignment.k(), startRestartGroup, 6)
        val compositeKeyHash2 = ComposablesKt.a(startRestartGroup, 0)
        val localMap2 = startRestartGroup.d()
        val materialized2 = ComposedModifierKt.e(startRestartGroup, headerModifier)
        val factory2 = constructor.a()
        if (startRestartGroup.z() == null) {
            ComposablesKt.c()
        }
        startRestartGroup.i()
        if (startRestartGroup.x()) {
            startRestartGroup.S(factory2)
        } else {
            startRestartGroup.e()
        }
        val maybeCache2 = Updater.a(startRestartGroup)
        Updater.c(maybeCache2, measurePolicy2, constructor.c())
        Updater.c(maybeCache2, localMap2, constructor.e())
        val setCompositeKeyHash2 = constructor.b()
        if (maybeCache2.x() || maybeCache2.M() != compositeKeyHash2) {
            maybeCache2.F(compositeKeyHash2)
            maybeCache2.c(compositeKeyHash2, setCompositeKeyHash2)
        }
        Updater.c(maybeCache2, materialized2, constructor.d())
        val text = j0.h_2.a(R.string.pro_version_benefits, startRestartGroup, 6)
        TextKt.c(
            text, PaddingKt.k(mod, q0.h_2.h(16f), 0.0f, 2, null), 0L, 0L, null, null, null, 0L, null, null, 0L, 0,
            false, 0, 0, null,
            TextStyle.c(
                AppTypography.getTitleStyle(), (startRestartGroup.D(LocalAppColors.getLocal()) as AppColors).getTextColor(), 0L, null, null,
                null, null, null, 0L, null, null, null, 0L, null, null, null, 0, 0, 0L, null, null, null, 0, 0, null,
                16777214, null
            ),
            startRestartGroup, 48, 0, 65532
        )
        startRestartGroup.g()
        val rowModifier = SizeKt.i(
            SizeKt.h(
                PaddingKt.m(BackgroundKt.b(mod, containerColorDeselect, null, 2, null), q0.h_2.h(16f), 0.0f, q0.h_2.h(10f), 0.0f, 10, null),
                0.0f, 1, null
            ),
            q0.h_2.h(48f)
        )
        val verticalAlignment = alignment.i()
        val measurePolicy3 = RowKt.b(arrangement.f(), verticalAlignment, startRestartGroup, 48)
        val compositeKeyHash3 = ComposablesKt.a(startRestartGroup, 0)
        val localMap3 = startRestartGroup.d()
        val materialized3 = ComposedModifierKt.e(startRestartGroup, rowModifier)
        val factory3 = constructor.a()
        if (startRestartGroup.z() == null) {
            ComposablesKt.c()
        }
        startRestartGroup.i()
        if (startRestartGroup.x()) {
            startRestartGroup.S(factory3)
        } else {
            startRestartGroup.e()
        }
        val maybeCache3 = Updater.a(startRestartGroup)
        Updater.c(maybeCache3, measurePolicy3, constructor.c())
        Updater.c(maybeCache3, localMap3, constructor.e())
        val setCompositeKeyHash3 = constructor.b()
        if (maybeCache3.x() || maybeCache3.M() != compositeKeyHash3) {
            maybeCache3.F(compositeKeyHash3)
            maybeCache3.c(compositeKeyHash3, setCompositeKeyHash3)
        }
        Updater.c(maybeCache3, materialized3, constructor.d())
        val rowScopeInstance = RowScopeInstance
        TextKt.c(
            j0.h_2.a(R.string.general_privileges, startRestartGroup, 6), null,
            0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
            TextStyle.c(
                AppTypography.getTitleStyle(), (startRestartGroup.D(LocalAppColors.getLocal()) as AppColors).getTextColor(), v_2.g(14), null,
                null, null, null, null, 0L, null, null, null, 0L, null, null, null, 0, 0, 0L, null, null, null, 0, 0,
                null, 16777212, null
            ),
            startRestartGroup, 0, 0, 65534
        )
        SpacerKt.a(RowScope.c(rowScopeInstance, mod, 1.0f, false, 2, null), startRestartGroup, 0)
        val proLabel = j0.h_2.a(R.string.general_pro, startRestartGroup, 6)
        val proModifier = SizeKt.y(mod, q0.h_2.h(54f))
        // The pro header colour is fixed and does not follow the theme's text colour.
        val proStyle = TextStyle.c(
            AppTypography.getTitleStyle(), ColorKt.b(android.graphics.Color.parseColor("#E7B461")), 0L, null,
            null, null, null, null, 0L, null, null, null, 0L, null, null, null, 0, 0, 0L, null, null, null, 0,
            0, null, 16777214, null
        )
        val textAlign = TextAlign.Companion
        TextKt.c(
            proLabel, proModifier, 0L, 0L, null, null, null, 0L, null, TextAlign.h(textAlign.a()), 0L, 0,
            false, 0, 0, null, proStyle, startRestartGroup, 48, 0, 65020
        )
        val freeLabel = j0.h_2.a(R.string.general_free, startRestartGroup, 6)
        val freeModifier = SizeKt.y(mod, q0.h_2.h(54f))
        val freeStyle = TextStyle.c(
            AppTypography.getTitleStyle(),
            Color.k((startRestartGroup.D(LocalAppColors.getLocal()) as AppColors).getTextColor(), 0.5f, 0.0f, 0.0f, 0.0f, 14, null),
            0L, null, null, null, null, null, 0L, null, null, null, 0L, null, null, null, 0, 0, 0L, null, null,
            null, 0, 0, null, 16777214, null
        )
        TextKt.c(
            freeLabel, freeModifier, 0L, 0L, null, null, null, 0L, null, TextAlign.h(textAlign.a()), 0L, 0,
            false, 0, 0, null, freeStyle, startRestartGroup, 48, 0, 65020
        )
        startRestartGroup.g()
        // Rows alternate between the select and deselect backgrounds to produce stripes. The 438
        // flags equal 54 + 384, and the extra 384 marks the background argument as static for
        // those rows.
        benefitsList(R.string.show_events_and_task, true, containerColorSelect, secondaryTextColor, startRestartGroup, 438)
        benefitsList(R.string.pro_benefits_multiple_calendar_views, true, containerColorDeselect, secondaryTextColor, startRestartGroup, 54)
        benefitsList(R.string.pro_benefits_sync, true, containerColorSelect, secondaryTextColor, startRestartGroup, 438)
        benefitsList(R.string.pro_benefits_timely_customized_reminder, true, containerColorDeselect, secondaryTextColor, startRestartGroup, 54)
        // From this row on, availableInBasic is false, so the basic column shows the tinted "no"
        // icon.
        benefitsList(R.string.auto_sync, false, containerColorSelect, secondaryTextColor, startRestartGroup, 438)
        benefitsList(R.string.pro_feature_widget, false, containerColorDeselect, secondaryTextColor, startRestartGroup, 54)
        benefitsList(R.string.pro_benefits_exquisite_themes, false, containerColorSelect, secondaryTextColor, startRestartGroup, 438)
        benefitsList(R.string.pro_benefits_calendar_sticker, false, containerColorDeselect, secondaryTextColor, startRestartGroup, 54)
        benefitsList(R.string.pro_benefits_stay_organized_whit_tasks, false, containerColorSelect, secondaryTextColor, startRestartGroup, 438)
        benefitsList(R.string.pro_benefits_enhanced_alarm, false, containerColorDeselect, secondaryTextColor, startRestartGroup, 54)
        benefitsList(R.string.pro_benefits_weekly_gallery_view, false, containerColorSelect, secondaryTextColor, startRestartGroup, 438)
        benefitsList(R.string.pro_benefits_personalized_ringtone, false, containerColorDeselect, secondaryTextColor, startRestartGroup, 54)
        benefitsList(R.string.pro_feature_countdown, false, containerColorSelect, secondaryTextColor, startRestartGroup, 438)
        benefitsList(R.string.pro_feature_active_intro5, false, containerColorDeselect, secondaryTextColor, startRestartGroup, 54)
        benefitsList(R.string.pro_benefits_effortless_note, false, containerColorSelect, secondaryTextColor, startRestartGroup, 438)
        benefitsList(R.string.pro_benefits_print_export_share, false, containerColorDeselect, secondaryTextColor, startRestartGroup, 54)
        benefitsList(R.string.pro_benefits_fully_customized_color, false, containerColorSelect, secondaryTextColor, startRestartGroup, 438)
        benefitsList(R.string.pro_benefits_holiday_activity, false, containerColorDeselect, secondaryTextColor, startRestartGroup, 54)
        benefitsList(R.string.stay_no_ad, false, containerColorSelect, secondaryTextColor, startRestartGroup, 438)
        val moreText = j0.h_2.a(R.string.more_pro_privileges, startRestartGroup, 6)
        val fullWidth = SizeKt.h(mod, 0.0f, 1, null)
        val bottomRadius = q0.h_2.h(12f)
        // Only the bottom two corners are rounded (12 units), so the footer closes the table.
        val footerModifier = PaddingKt.k(
            BackgroundKt.a(fullWidth, containerColorDeselect, o.h_2.g(0.0f, 0.0f, q0.h_2.h(12f), bottomRadius, 3, null)),
            0.0f, q0.h_2.h(16f), 1, null
        )
        val footerStyle = TextStyle.c(
            AppTypography.getCaptionStyle(),
            Color.k((startRestartGroup.D(LocalAppColors.getLocal()) as AppColors).getTextColor(), 0.3f, 0.0f, 0.0f, 0.0f, 14, null),
            v_2.g(12), null, null, null, null, null, 0L, null, null, null, 0L, null, null, null, 0, 0, 0L, null,
            null, null, 0, 0, null, 16777212, null
        )
        TextKt.c(
            moreText, footerModifier, 0L, 0L, null, null, null, 0L, null, TextAlign.h(textAlign.a()), 0L, 0,
            false, 0, 0, null, footerStyle, startRestartGroup, 0, 0, 65020
        )
        startRestartGroup.g()
        if (ComposerKt.J()) {
            ComposerKt.R()
        }
    }
    val scope = startRestartGroup.A()
    scope?.a { composer2, flags ->
        layoutFeatureUpdate(changed, composer2, flags)
    }
}

fun layoutFeatureUpdate(changed: Int, composer: Composer, flags: Int) {
    layoutFeature(composer, RecomposeScopeImplKt.a(changed or 1))
}

/**
 * Renders one QA entry. A null model draws nothing, and only the restart scope is set up.
 */
fun qaDetailScreen(innerPadding: PaddingValues, model: QAModel?, scrollState: ScrollState, onItemClick: (() -> Unit)?, composer: Composer, changed: Int, defaultMask: Int) {
    var i = changed
    val startRestartGroup = composer.y(1927384343)
    // Each parameter has its own three bits in changed. A set defaultMask bit forces that
    // parameter's bits, so its equality check is skipped. For example, bit 8 of defaultMask ORs in
    // 3072 for onItemClick.
    if ((defaultMask and 1) != 0) {
        i = changed or 6
    } else if ((changed and 6) == 0) {
        i = (if (startRestartGroup.p(innerPadding)) 4 else 2) or changed
    }
    if ((defaultMask and 2) != 0) {
        i = i or 48
    } else if ((changed and 48) == 0) {
        i = i or (if (startRestartGroup.O(model)) 32 else 16)
    }
    if ((defaultMask and 4) != 0) {
        i = i or 384
    } else if ((changed and 384) == 0) {
        i = i or (if (startRestartGroup.p(scrollState)) 256 else 128)
    }
    val clickDefault = defaultMask and 8
    var onClick1 = onItemClick
    if (clickDefault != 0) {
        i = i or 3072
    } else if ((changed and 3072) == 0) {
        i = i or (if (startRestartGroup.O(onItemClick)) 2048 else 1024)
    }
    // 1171 is 1 + 2 + 16 + 128 + 1024 and 1170 is the same without the 1. The body is skipped only
    // when bit 1 is clear and all four parameters carry their "same" value (2, 16, 128, 1024).
    if ((i and 1171) == 1170 && startRestartGroup.b()) {
        startRestartGroup.k()
    } else {
        // When onItemClick is defaulted, a no-op lambda is remembered once. Later code therefore
        // never sees a null click handler.
        if (clickDefault != 0) {
            startRestartGroup.q(-781176233)
            var rememberedValue = startRestartGroup.M()
            if (rememberedValue == Composer.Companion.a()) {
                rememberedValue = { emptyAction() }
                startRestartGroup.F(rememberedValue)
            }
            @Suppress("UNCHECKED_CAST")
            onClick1 = rememberedValue as () -> Unit
            startRestartGroup.n()
        }
        if (ComposerKt.J()) {
            ComposerKt.S(1927384343, i, -1, "com.ralrazo.aurora.compose.QADetailScreen (QADetailComActivity.kt:133)")
        }
        if (model != null) {
            val mod = Modifier.Companion
            val paddedModifier = PaddingKt.h(mod, innerPadding)
            val scrollModifier = ScrollKt.f(
                SizeKt.h(PaddingKt.k(paddedModifier, q0.h_2.h(16f), 0.0f, 2, null), 0.0f, 1, null),
                scrollState, false, null, false, 14, null
            )
            val arrangement = Arrangement
            val verticalArrangement = arrangement.g()
            val alignment = Alignment.Companion
            val measurePolicy = ColumnKt.a(verticalArrangement, alignment.k(), startRestartGroup, 0)
            val compositeKeyHash = ComposablesKt.a(startRestartGroup, 0)
            val localMap = startRestartGroup.d()
            val materialized = ComposedModifierKt.e(startRestartGroup, scrollModifier)
            val constructor = ComposeUiNode.Companion
            val factory = constructor.a()
            if (startRestartGroup.z() == null) {
                ComposablesKt.c()
            }
            startRestartGroup.i()
            if (startRestartGroup.x()) {
                startRestartGroup.S(factory)
            } else {
                startRestartGroup.e()
            }
            val maybeCache = Updater.a(startRestartGroup)
            Updater.c(maybeCache, measurePolicy, constructor.c())
            Updater.c(maybeCache, localMap, constructor.e())
            val setCompositeKeyHash = constructor.b()
            if (maybeCache.x() || maybeCache.M() != compositeKeyHash) {
                maybeCache.F(compositeKeyHash)
                maybeCache.c(compositeKeyHash, setCompositeKeyHash)
            }
            Updater.c(maybeCache, materialized, constructor.d())
            val columnScopeInstance = ColumnScopeInstance
            val question = j0.h_2.a(model.question, startRestartGroup, 0)
            val questionModifier = PaddingKt.m(mod, 0.0f, 0.0f, 0.0f, q0.h_2.h(12f), 7, null)
            val questionStyle = TextStyle.c(AppTypography.getTitleStyle(), 0L, v_2.g(24), null, null, null, null, null, 0L, null, null, null, 0L,
                null, null, null, 0, 0, 0L, null, null, null, 0, 0, null, 16777213, null)
            TextKt.c(
                question, questionModifier,
                Color.k((startRestartGroup.D(LocalAppColors.getLocal()) as AppColors).getTextColor(), 0.87f, 0.0f, 0.0f, 0.0f, 14, null),
                0L, null, null, null, 0L, null, null, v_2.g(36), 0, false, 0, 0, null, questionStyle, startRestartGroup, 48, 6,
                64504
            )
            // A resource id of 0 means the field is absent, so the block is not rendered.
            val detailTitle = model.detailTitle.takeIf { it != 0 }
            startRestartGroup.q(-1054490605)
            if (detailTitle != null) {
                val titleModifier = PaddingKt.m(mod, 0.0f, 0.0f, 0.0f, q0.h_2.h(12f), 7, null)
                startRestartGroup.q(212902082)
                // The remembered title-click lambda is rebuilt only when onItemClick's bits read
                // 2048, which is the value set when its equality check reported a change.
                val clickChanged = (i and 7168) == 2048
                var rememberedValue2 = startRestartGroup.M()
                if (clickChanged || rememberedValue2 == Composer.Companion.a()) {
                    val clickTarget = onClick1
                    // The clicked text is dropped. Every link in the title calls the same handler.
                    // The !! throws if a caller passes null while the default bit is clear.
                    rememberedValue2 = { text: String -> invokeWithText(clickTarget!!, text) }
                    startRestartGroup.F(rememberedValue2)
                }
                @Suppress("UNCHECKED_CAST")
                val onTitleClick = rememberedValue2 as (String) -> Unit
                startRestartGroup.n()
                htmlClickableText(detailTitle, titleModifier, onTitleClick, startRestartGroup, 48, 0)
            }
            startRestartGroup.n()
            val detailDesc = model.detailDesc.takeIf { it != 0 }
            startRestartGroup.q(-1054475890)
            if (detailDesc != null) {
                val annotatedText = htmlStringResource(detailDesc, startRestartGroup, 0)
                val descModifier = PaddingKt.m(mod, 0.0f, 0.0f, 0.0f, q0.h_2.h(8f), 7, null)
                val descStyle = TextStyle.c(AppTypography.getBodyStyle(), 0L, v_2.g(14), null, null, null, null, null, 0L, null, null, null,
                    0L, null, null, null, 0, 0, 0L, null, null, null, 0, 0, null, 16777213, null)
                TextKt.d(
                    annotatedText, descModifier,
                    Color.k((startRestartGroup.D(LocalAppColors.getLocal()) as AppColors).getTextColor(), 0.87f, 0.0f, 0.0f, 0.0f, 14, null),
                    0L, null, null, null, 0L, null, null, v_2.g(26), 0, false, 0, 0, null, null, descStyle,
                    startRestartGroup, 48, 6, 130040
                )
            }
            startRestartGroup.n()
            startRestartGroup.q(-1054464572)
            // The type strings are compared exactly and are case-sensitive. Any unmatched type
            // adds no extra content.
            if (model.type == "gesture") {
                gestureGuide(startRestartGroup, 0)
            }
            startRestartGroup.n()
            val measurePolicy2 = ColumnKt.a(arrangement.g(), alignment.k(), startRestartGroup, 0)
            val compositeKeyHash2 = ComposablesKt.a(startRestartGroup, 0)
            val localMap2 = startRestartGroup.d()
            val materialized2 = ComposedModifierKt.e(startRestartGroup, mod)
            val factory2 = constructor.a()
            if (startRestartGroup.z() == null) {
                ComposablesKt.c()
            }
            startRestartGroup.i()
            if (startRestartGroup.x()) {
                startRestartGroup.S(factory2)
            } else {
                startRestartGroup.e()
            }
            val maybeCache2 = Updater.a(startRestartGroup)
            Updater.c(maybeCache2, measurePolicy2, constructor.c())
            Updater.c(maybeCache2, localMap2, constructor.e())
            val setCompositeKeyHash2 = constructor.b()
            if (maybeCache2.x() || maybeCache2.M() != compositeKeyHash2) {
                maybeCache2.F(compositeKeyHash2)
                maybeCache2.c(compositeKeyHash2, setCompositeKeyHash2)
            }
            Updater.c(maybeCache2, materialized2, constructor.d())
            val stepList = model.stepList
            startRestartGroup.q(212929867)
            // A null stepList is skipped. Each step gets its position from forEachIndexed, so
            // numbering starts at 0 and is shown as 1.
            if (stepList != null) {
                stepList.forEachIndexed { index, stepRes ->
                    stepRow(index, stepRes, model.sortNum, onClick1!!, startRestartGroup, i and 7168)
                }
            }
            startRestartGroup.n()
            startRestartGroup.g()
            startRestartGroup.q(-1054455298)
            if (model.type == "repeat") {
                val painterResource = j0.e_2.c(getRepeatIconRes(), startRestartGroup, 0)
                val imageModifier = Modifier.Companion
                ImageKt.a(
                    painterResource, null,
                    SizeKt.t(PaddingKt.m(imageModifier, 0.0f, q0.h_2.h(4f), 0.0f, q0.h_2.h(4f), 5, null), q0.h_2.h(200f)),
                    null, ContentScale.Companion.c(), 0.0f, null, startRestartGroup, 25008, 104
                )
            }
            startRestartGroup.n()
            val detailEnd = model.detailEnd.takeIf { it != 0 }
            startRestartGroup.q(-1054441180)
            if (detailEnd != null) {
                val endText = htmlStringResource(detailEnd, startRestartGroup, 0)
                val endMod = Modifier.Companion
                val endPadding = PaddingKt.m(endMod, 0.0f, q0.h_2.h(8f), 0.0f, q0.h_2.h(8f), 5, null)
                startRestartGroup.q(212955757)
                var rememberedValue3 = startRestartGroup.M()
                // The end text is made clickable with a no-op handler, and the value passed before
                // it is false.
                if (rememberedValue3 == Composer.Companion.a()) {
                    rememberedValue3 = { emptyClick() }
                    startRestartGroup.F(rememberedValue3)
                }
                @Suppress("UNCHECKED_CAST")
                val onEndClick = rememberedValue3 as () -> Unit
                startRestartGroup.n()
                val endModifier = ClickableKt.d(endPadding, false, null, null, onEndClick, 6, null)
                val endStyle = TextStyle.c(AppTypography.getBodyStyle(), 0L, v_2.g(14), null, null, null, null, null, 0L, null, null, null,
                    0L, null, null, null, 0, 0, 0L, null, null, null, 0, 0, null, 16777213, null)
                TextKt.d(
                    endText, endModifier,
                    Color.k((startRestartGroup.D(LocalAppColors.getLocal()) as AppColors).getTextColor(), 0.87f, 0.0f, 0.0f, 0.0f, 14, null),
                    0L, null, null, null, 0L, null, null, v_2.g(26), 0, false, 0, 0, null, null, endStyle,
                    startRestartGroup, 0, 6, 130040
                )
            }
            startRestartGroup.n()
            startRestartGroup.q(-1054424404)
            if (model.type == "addAttachment") {
                val attachmentMod = Modifier.Companion
                BoxKt.a(SizeKt.t(attachmentMod, q0.h_2.h(12f)), startRestartGroup, 6)
                val attachmentModifier = SizeKt.h(
                    PaddingKt.k(
                        BackgroundKt.a(attachmentMod, (startRestartGroup.D(LocalAppColors.getLocal()) as AppColors).getCardColor(), o.h_2.e(q0.h_2.h(12f))),
                        q0.h_2.h(16f), 0.0f, 2, null
                    ),
                    0.0f, 1, null
                )
                val measurePolicy3 = RowKt.b(Arrangement.d(), Alignment.Companion.l(), startRestartGroup, 6)
                val compositeKeyHash3 = ComposablesKt.a(startRestartGroup, 0)
                val localMap3 = startRestartGroup.d()
                val materialized3 = ComposedModifierKt.e(startRestartGroup, attachmentModifier)
                val constructor3 = ComposeUiNode.Companion
                val factory3 = constructor3.a()
                if (startRestartGroup.z() == null) {
                    ComposablesKt.c()
                }
                startRestartGroup.i()
                if (startRestartGroup.x()) {
                    startRestartGroup.S(factory3)
                } else {
                    startRestartGroup.e()
                }
                val maybeCache3 = Updater.a(startRestartGroup)
                Updater.c(maybeCache3, measurePolicy3, constructor3.c())
                Updater.c(maybeCache3, localMap3, constructor3.e())
                val setCompositeKeyHash3 = constructor3.b()
                if (maybeCache3.x() || maybeCache3.M() != compositeKeyHash3) {
                    maybeCache3.F(compositeKeyHash3)
                    maybeCache3.c(compositeKeyHash3, setCompositeKeyHash3)
                }
                Updater.c(maybeCache3, materialized3, constructor3.d())
                val rowScopeInstance = RowScopeInstance
                attachmentInfo(R.drawable.icon_qa_photo, R.string.general_photo, startRestartGroup, 54)
                attachmentInfo(R.drawable.icon_qa_video, R.string.general_video, startRestartGroup, 54)
                attachmentInfo(R.drawable.icon_qa_audio, R.string.general_audio, startRestartGroup, 54)
                attachmentInfo(R.drawable.icon_qa_record, R.string.general_recording, startRestartGroup, 54)
                attachmentInfo(R.drawable.icon_qa_files, R.string.attachment_files, startRestartGroup, 54)
                startRestartGroup.g()
            }
            startRestartGroup.n()
            startRestartGroup.q(-1054392328)
            if (model.type == "addSticker") {
                BoxKt.a(SizeKt.t(Modifier.Companion, q0.h_2.h(12f)), startRestartGroup, 6)
                ImageKt.a(
                    j0.e_2.c(R.drawable.qa_pic_addsticker, startRestartGroup, 6),
                    null, null, null, null, 0.0f, null, startRestartGroup, 48, 124
                )
            }
            startRestartGroup.n()
            // Only one of these branches runs. The empty else still opens and closes its own
            // group, so every path keeps the same group structure.
            if (model.type == "differenceProFree") {
                startRestartGroup.q(1673915745)
                layoutFeature(startRestartGroup, 0)
                startRestartGroup.n()
            } else if (model.type == "widgetCustomStyle") {
                startRestartGroup.q(1674020277)
                ImageKt.a(
                    j0.e_2.c(R.drawable.bg_qa_custom_widget_style, startRestartGroup, 6),
                    null, null, null, null, 0.0f, null, startRestartGroup, 48, 124
                )
                startRestartGroup.n()
            } else {
                startRestartGroup.q(1674199984)
                startRestartGroup.n()
            }
            val secondMod = Modifier.Companion
            val measurePolicy4 = ColumnKt.a(Arrangement.g(), Alignment.Companion.k(), startRestartGroup, 0)
            val compositeKeyHash4 = ComposablesKt.a(startRestartGroup, 0)
            val localMap4 = startRestartGroup.d()
            val materialized4 = ComposedModifierKt.e(startRestartGroup, secondMod)
            val constructor4 = ComposeUiNode.Companion
            val factory4 = constructor4.a()
            if (startRestartGroup.z() == null) {
                ComposablesKt.c()
            }
            startRestartGroup.i()
            if (startRestartGroup.x()) {
                startRestartGroup.S(factory4)
            } else {
                startRestartGroup.e()
            }
            val maybeCache4 = Updater.a(startRestartGroup)
            Updater.c(maybeCache4, measurePolicy4, constructor4.c())
            Updater.c(maybeCache4, localMap4, constructor4.e())
            val setCompositeKeyHash4 = constructor4.b()
            if (maybeCache4.x() || maybeCache4.M() != compositeKeyHash4) {
                maybeCache4.F(compositeKeyHash4)
                maybeCache4.c(compositeKeyHash4, setCompositeKeyHash4)
            }
            Updater.c(maybeCache4, materialized4, constructor4.d())
            val columnScopeInstance2 = ColumnScopeInstance
            val step2List = model.step2List
            startRestartGroup.q(213019723)
            if (step2List != null) {
                // step2List goes through the same numbering as stepList, and its index also
                // restarts at 0.
                step2List.forEachIndexed { index, stepRes ->
                    stepRow(index, stepRes, model.sortNum, onClick1!!, startRestartGroup, i and 7168)
                }
            }
            startRestartGroup.n()
            startRestartGroup.g()
            // A 32-unit spacer closes the scrolling column so the last item is not flush with the
            // bottom.
            SpacerKt.a(SizeKt.t(Modifier.Companion, q0.h_2.h(32f)), startRestartGroup, 6)
            startRestartGroup.g()
        }
        if (ComposerKt.J()) {
            ComposerKt.R()
        }
    }
    val endRestartGroup = startRestartGroup.A()
    if (endRestartGroup != null) {
        // The restart lambda captures the resolved handler, which may be the remembered no-op,
        // rather than the original argument.
        val onClick2 = onClick1
        endRestartGroup.a { composer2, flags ->
            qaDetailScreenUpdate(innerPadding, model, scrollState, onClick2, changed, defaultMask, composer2, flags)
        }
    }
}
