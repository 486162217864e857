package com.ralrazo.aurora.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.a1_2
import androidx.compose.foundation.layout.b1_2
import androidx.compose.foundation.layout.c1_2
import androidx.compose.foundation.layout.g_2
import androidx.compose.foundation.layout.i_2
import androidx.compose.foundation.layout.k_2
import androidx.compose.material3.IconKt
import androidx.compose.runtime.Updater
import androidx.compose.runtime.f_2
import androidx.compose.runtime.h_2
import androidx.compose.runtime.j_2
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.c_2
import androidx.compose.ui.node.ComposeUiNode
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.helper.eventedit.EventEditComposeHost
import j0.e_2
import app.theme.AppColors

/**
 * Content lambda of a constraints box; lays out the start and end date/time columns around a
 * center icon for the event editor.
 */
class BoxWithConstraintsContent(
    private val appColors: AppColors,
    private val state: EventEditContentState,
    private val host: EventEditComposeHost
) : Function3<g_2, h_2, Int, Unit> {

    override fun invoke(scope: g_2, composer: h_2, changed: Int) {
        composeBoxContent(scope, composer, changed)
    }

    // Row of start date/time column, center icon and end date/time column.
    fun composeBoxContent(scope: g_2, composer: h_2, changed: Int) {
        var bitflags = changed
        // When the caller left the scope's change bits unset, record whether the scope changed (4)
        // or is unchanged (2) so the skip check below is valid.
        if ((bitflags and 6) == 0) {
            bitflags = bitflags or if (composer.p(scope)) 4 else 2
        }
        // Skip only when the scope is unchanged and no other param is dirty and the composer
        // allows skipping; otherwise recompose.
        if ((bitflags and 19) != 18 || !composer.b()) {
            if (j_2.J()) {
                j_2.S(1395557513, bitflags, -1, "com.ralrazo.aurora.compose.EventEditContent.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (EventEditContent.kt:336)")
            }
            // Each date column gets half of the width left after reserving 34dp for the center
            // icon, e.g. 360dp wide gives (360 - 34) / 2 = 163dp.
            val dateColumnWidth = q0.h_2.h(q0.h_2.h(scope.e() - q0.h_2.h(34f)) / 2)
            val centerVertically = c_2.a.i()
            val appColors = this.appColors
            val fillModifier = androidx.compose.ui.h_2.n1
            val rowVerticalPadding = Arrangement.a
            val horizontalLinked = a1_2.b(rowVerticalPadding.f(), centerVertically, composer, 48)
            var currentCompositeKeyHash = f_2.a(composer, 0)
            var currentCompositionLocalMap = composer.d()
            var materializedScope = ComposedModifierKt.e(composer, fillModifier)
            val applier = ComposeUiNode.r1
            val constructor = applier.a()
            // Emitting a layout node needs an applier; when none is present the runtime's failure
            // path is invoked before continuing.
            if (composer.z() == null) {
                f_2.c()
            }
            composer.i()
            // When inserting, build a new node; otherwise reuse the existing node in place.
            if (composer.x()) {
                composer.S(constructor)
            } else {
                composer.e()
            }
            val updater = Updater.a(composer)
            Updater.c(updater, horizontalLinked, applier.c())
            Updater.c(updater, currentCompositionLocalMap, applier.e())
            val materializer = applier.b()
            // The composite key hash is written only on insert or when it differs, so unchanged
            // nodes are not touched.
            if (updater.x() || updater.M() != currentCompositeKeyHash) {
                updater.F(currentCompositeKeyHash)
                updater.c(currentCompositeKeyHash, materializer)
            }
            // The modifier is applied last, after the measure policy and locals are set on the
            // node.
            Updater.c(updater, materializedScope, applier.d())
            val startDateColumn = c1_2.a
            // Only start padding of 8dp is set; mask 14 leaves top, end and bottom at their
            // defaults.
            var ModifierParameter = PaddingKt.m(
                SizeKt.y(fillModifier, dateColumnWidth),
                q0.h_2.h(8f),
                0.0f,
                0.0f,
                0.0f,
                14,
                null
            )
            val controlsVertical = rowVerticalPadding.g()
            val controlsAlignment = c_2.a.k()
            val controlsPolicy = i_2.a(controlsVertical, controlsAlignment, composer, 0)
            currentCompositeKeyHash = f_2.a(composer, 0)
            currentCompositionLocalMap = composer.d()
            materializedScope = ComposedModifierKt.e(composer, ModifierParameter)
            val startColumnConstructor = applier.a()
            if (composer.z() == null) {
                f_2.c()
            }
            composer.i()
            if (composer.x()) {
                composer.S(startColumnConstructor)
            } else {
                composer.e()
            }
            val startPickerColumnUpdater = Updater.a(composer)
            Updater.c(startPickerColumnUpdater, controlsPolicy, applier.c())
            Updater.c(startPickerColumnUpdater, currentCompositionLocalMap, applier.e())
            var onReuse: Function2<ComposeUiNode, Int, Unit> = applier.b()
            if (startPickerColumnUpdater.x() || startPickerColumnUpdater.M() != currentCompositeKeyHash) {
                startPickerColumnUpdater.F(currentCompositeKeyHash)
                startPickerColumnUpdater.c(currentCompositeKeyHash, onReuse)
            }
            Updater.c(startPickerColumnUpdater, materializedScope, applier.d())
            val startControls = k_2.a
            editorDateEntry(
                state.startDate,
                state.startDateColor,
                host,
                R.id.event_edit_date_start,
                true,
                false,
                state.allDay,
                composer,
                27648,
                32
            )
            // A group keyed around the conditional time entry keeps slot positions stable when
            // allDay toggles.
            composer.q(-1256392658)
            // All-day events show only the date; the time entry is emitted only for timed events.
            if (!state.allDay) {
                editorDateEntry(
                    state.startTime,
                    state.startTimeColor,
                    host,
                    R.id.event_edit_time_start,
                    true,
                    true,
                    false,
                    composer,
                    224256,
                    64
                )
            }
            // Closes the time-entry group, then the start column node.
            composer.n()
            composer.g()
            val icon = e_2.c(R.drawable.event_edit_ic_date_center, composer, 6)
            val iconDimensions = SizeKt.v(fillModifier, q0.h_2.h(18f), q0.h_2.h(52f))
            IconKt.c(icon, null, iconDimensions, appColors.iconColor(), composer, 432, 0)
            // The end column takes the remaining row weight (1.0, not filling) and is padded 15dp
            // at the start.
            ModifierParameter = PaddingKt.m(
                b1_2.c(startDateColumn, fillModifier, 1.0f, false, 2, null),
                q0.h_2.h(15f),
                0.0f,
                0.0f,
                0.0f,
                14,
                null
            )
            val endDateColumn = i_2.a(
                rowVerticalPadding.g(),
                c_2.a.k(),
                composer,
                0
            )
            val endCompositeKeyHash = f_2.a(composer, 0)
            val endLocals = composer.d()
            val endColumnModifier = ComposedModifierKt.e(composer, ModifierParameter)
            val endColumnFactory = applier.a()
            if (composer.z() == null) {
                f_2.c()
            }
            composer.i()
            if (composer.x()) {
                composer.S(endColumnFactory)
            } else {
                composer.e()
            }
            val endColumnUpdater = Updater.a(composer)
            Updater.c(endColumnUpdater, endDateColumn, applier.c())
            Updater.c(endColumnUpdater, endLocals, applier.e())
            val endColumnKeyHashSetter = applier.b()
            if (endColumnUpdater.x() || endColumnUpdater.M() != endCompositeKeyHash) {
                endColumnUpdater.F(endCompositeKeyHash)
                endColumnUpdater.c(endCompositeKeyHash, endColumnKeyHashSetter)
            }
            Updater.c(endColumnUpdater, endColumnModifier, applier.d())
            editorDateEntry(
                state.endDate,
                state.endDateColor,
                host,
                R.id.event_edit_date_end,
                true,
                false,
                state.allDay,
                composer,
                27648,
                32
            )
            // Same conditional group as the start column, under its own key so the two do not
            // collide.
            composer.q(-1256367288)
            if (!state.allDay) {
                editorDateEntry(
                    state.endTime,
                    state.endTimeColor,
                    host,
                    R.id.event_edit_time_end,
                    true,
                    true,
                    false,
                    composer,
                    224256,
                    64
                )
            }
            composer.n()
            // Two closes: first the end column node, then the outer row node.
            composer.g()
            composer.g()
            if (j_2.J()) {
                j_2.R()
            }
        }
        else {
            // Nothing changed, so the whole body is skipped.
            composer.k()
        }
    }
}
