package com.ralrazo.aurora.activity

import android.content.Context
import androidx.compose.foundation.ClickableKt
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.material3.DividerKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Alignment
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import androidx.compose.ui.res.PainterResources_androidKt
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnitKt
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.compose.PhoneTextMetrics
import com.ralrazo.aurora.model.GoogleHolidayItem
import kotlin.Unit
import app.theme.AppColors
import app.theme.LocalSkinColors as LocalAppColors

/**
 * Builds one row of the religious holiday list: the name, a check mark or blank slot, and a
 * divider under it.
 */
internal object ReligiousHolidayUi {

    fun ReligiousHolidayItem(
        item: GoogleHolidayItem,
        onClick: () -> Unit,
        composer: Composer,
        changed: Int
    ) {
        var composer = composer
        composer = composer.y(12702206)
        var dirty = changed
        // Bits 1-2 track item and bits 4-5 track onClick; 4 or 32 means the value changed, 2 or 16
        // means it is equal to the stored one.
        if ((changed and 6) == 0) {
            dirty = (if (composer.O(item)) 4 else 2) or changed
        }
        if ((changed and 48) == 0) {
            dirty = dirty or if (composer.O(onClick)) 32 else 16
        }
        // Nothing changed and the composer may skip this group
        if ((dirty and 19) == 18 && composer.b()) {
            composer.k()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    12702206,
                    dirty,
                    -1,
                    "com.ralrazo.aurora.activity.ReligiousHolidayItem (SettingCalendarsActivityHolidaysReligious.kt:314)"
                )
            }
            // Context is read from the composition so the title resource can be resolved in the
            // current locale and configuration.
            val context = composer.D(AndroidCompositionLocals_androidKt.g()) as Context
            val colors = composer.D(LocalAppColors.compositionLocal()) as AppColors
            val modifier = Modifier.Companion
            val verticalArrangement = Arrangement.g()
            val horizontalAlignment = Alignment.Companion.k()
            var measure =
                ColumnKt.a(verticalArrangement, horizontalAlignment, composer, 0)
            var compositeKeyHash = ComposablesKt.a(composer, 0)
            var currentCompositionLocalMap = composer.d()
            val materializedModifier =
                ComposedModifierKt.e(composer, modifier)
            val factory = ComposeUiNode.Companion
            val createNode = factory.a()
            // Emitting a layout node needs an applier; without one the call below fails rather
            // than building a detached tree.
            if (composer.z() == null) {
                ComposablesKt.c()
            }
            composer.i()
            if (composer.x()) {
                composer.S(createNode)
            } else {
                composer.e()
            }
            val updater = Updater.a(composer)
            Updater.c(
                updater,
                measure,
                factory.c()
            )
            Updater.c(
                updater,
                currentCompositionLocalMap,
                factory.e()
            )
            val block = factory.b()
            // The composite key hash is written again when the node is new or the key moved, so
            // saved state stays tied to the right slot.
            if (updater.x() || updater.M() != compositeKeyHash) {
                updater.F(compositeKeyHash)
                updater.c(compositeKeyHash, block)
            }
            Updater.c(
                updater,
                materializedModifier,
                factory.d()
            )
            val columnScope = ColumnScopeInstance
            // Fills the width with a minimum height of 48 dp, so the whole row is the touch target
            // for onClick.
            var modifier2 =
                ClickableKt.d(
                    SizeKt.i(
                        SizeKt.h(
                            Modifier.Companion,
                            0.0f,
                            1,
                            null
                        ),
                        Dp.h(48f)
                    ),
                    false,
                    null,
                    null,
                    onClick,
                    7,
                    null
                )
            modifier2 = PaddingKt.k(
                modifier2,
                Dp.h(16f),
                0.0f,
                2,
                null
            )
            measure = RowKt.b(
                Arrangement.f(),
                Alignment.Companion.i(),
                composer,
                48
            )
            compositeKeyHash = ComposablesKt.a(composer, 0)
            currentCompositionLocalMap = composer.d()
            val materializedModifier2 =
                ComposedModifierKt.e(composer, modifier2)
            val createNode2 =
                factory.a()
            if (composer.z() == null) {
                ComposablesKt.c()
            }
            composer.i()
            if (composer.x()) {
                composer.S(createNode2)
            } else {
                composer.e()
            }
            val updater2 = Updater.a(composer)
            Updater.c(
                updater2,
                measure,
                factory.c()
            )
            Updater.c(
                updater2,
                currentCompositionLocalMap,
                factory.e()
            )
            val block2 = factory.b()
            if (updater2.x() || updater2.M() != compositeKeyHash) {
                updater2.F(compositeKeyHash)
                updater2.c(compositeKeyHash, block2)
            }
            Updater.c(
                updater2,
                materializedModifier2,
                factory.d()
            )
            val rowScope = RowScopeInstance
            // A nonzero titleResId wins; zero or a null string falls back to item.title, so
            // holidays without a bundled string still show a name.
            val titleRes = item.titleResId
            var name = if (titleRes != 0) context.getString(titleRes) else null
            if (name == null) {
                name = item.title
            }
            val textStyle = PhoneTextMetrics.baseTextStyle(composer, 0)
            val textSize = PhoneTextMetrics.scaledTextSize(TextUnitKt.g(14), composer, 6)
            // Weight 1 lets the name take the remaining width, and one line with ellipsis keeps
            // long names from pushing the icon off the row.
            TextKt.c(
                name,
                RowScope.c(
                    rowScope,
                    Modifier.Companion,
                    1.0f,
                    false,
                    2,
                    null
                ),
                0L,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                TextOverflow.Companion.b(),
                false,
                1,
                0,
                null,
                TextStyle.c(
                    textStyle,
                    Color.k(
                        colors.contentColor,
                        0.87f,
                        0f,
                        0f,
                        0f,
                        14,
                        null
                    ),
                    textSize,
                    null,
                    null,
                    null,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    null,
                    0,
                    0,
                    0L,
                    null,
                    PlatformTextStyle(true),
                    null,
                    0,
                    0,
                    null,
                    16252924,
                    null
                ),
                composer,
                0,
                3120,
                55292
            )
            // Both branches reserve 24 dp at the end, so names line up whether or not the item is
            // selected; the distinct group keys keep their slots apart.
            if (item.showDone) {
                composer.q(-1611611737)
                ImageKt.a(
                    PainterResources_androidKt.c(
                        R.drawable.setting_ic_timezone_select,
                        composer,
                        6
                    ),
                    null,
                    SizeKt.t(
                        Modifier.Companion,
                        Dp.h(24f)
                    ),
                    null,
                    null,
                    0.0f,
                    ColorFilter.Companion.b(
                        ColorFilter.Companion,
                        colors.accentColor(),
                        0,
                        2,
                        null
                    ),
                    composer,
                    432,
                    56
                )
                composer.n()
            } else {
                composer.q(-1611303132)
                SpacerKt.a(
                    SizeKt.t(
                        Modifier.Companion,
                        Dp.h(24f)
                    ),
                    composer,
                    6
                )
                composer.n()
            }
            // Closes the row before the divider, so the divider spans the column rather than
            // sitting inside the row.
            composer.g()
            DividerKt.b(
                PaddingKt.m(
                    Modifier.Companion,
                    Dp.h(16f),
                    0.0f,
                    Dp.h(5f),
                    0.0f,
                    10,
                    null
                ),
                0f,
                Color.k(
                    colors.contentColor,
                    0.05f,
                    0f,
                    0f,
                    0f,
                    14,
                    null
                ),
                composer,
                6,
                2
            )
            composer.g()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
        // When the scope is invalidated, recomposition calls this again with the same item and
        // callback; bit 1 forces that recomposition.
        val endRestartGroup = composer.A()
        if (endRestartGroup != null) {
            endRestartGroup.updateScope { nextComposer, _ ->
                ReligiousHolidayItem(
                    item,
                    onClick,
                    nextComposer,
                    updateChangedFlags(changed or 1)
                )
            }
        }
    }
}
