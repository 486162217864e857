package com.ralrazo.aurora.compose

import androidx.compose.foundation.ClickableKt
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.a1_2
import androidx.compose.foundation.layout.c1_2
import androidx.compose.foundation.layout.f1_2
import androidx.compose.runtime.Updater
import androidx.compose.runtime.f_2
import androidx.compose.runtime.h_2
import androidx.compose.runtime.j_2
import androidx.compose.runtime.s_2
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.c_2
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.v1_2
import androidx.compose.ui.node.ComposeUiNode

import calendar.agenda.calendarplanner.agendaplanner.R

import com.ralrazo.aurora.viewmodel.RegionalViewModel

import app.theme.AppColors
import app.theme.LocalSkinColors as LocalAppColors

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3

// Decorates the search field: the text field itself plus a clear button while text is entered.
class SearchBarDecorator(val model: RegionalViewModel) : Function3<Function2<h_2, Int, Unit>, h_2, Int, Unit> {

    fun decorate(innerTextField: Function2<h_2, Int, Unit>, composer: h_2, changed: Int) {
        var dirty = changed
        // Bits 6 track innerTextField; 4 marks it changed, 2 unchanged.
        if ((dirty and 6) == 0) {
            dirty = dirty or (if (composer.O(innerTextField)) 4 else 2)
        }
        // 19 covers the field bits and the force bit; 18 means unchanged, so the whole decoration
        // is skipped.
        if ((dirty and 19) == 18 && composer.b()) {
            composer.k()
            return
        }
        if (j_2.J()) {
            j_2.S(229027530, dirty, -1, "com.ralrazo.aurora.compose.RegionalHolidaysProvinceActivity.HolidayProvincesView.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (RegionalHolidaysProvinceActivity.kt:234)")
        }
        val modifierCompanion = androidx.compose.ui.h_2.n1
        val fillModifier = SizeKt.f(modifierCompanion, 0.0f, 1, null)
        val alignments = c_2.a
        val boxAlignment = alignments.h()
        val model = this.model
        val boxMeasurePolicy = BoxKt.h(boxAlignment, false)
        val boxKeyHash = f_2.a(composer, 0)
        val boxLocalMap: s_2 = composer.d()
        val composedModifier = ComposedModifierKt.e(composer, fillModifier)
        val nodeFactory = ComposeUiNode.r1
        val constructor = nodeFactory.a()
        // A missing applier is reported through f_2.c before any node is emitted.
        if (composer.z() == null) {
            f_2.c()
        }
        composer.i()
        // While inserting, a new box node is created from the constructor; otherwise the existing
        // node is reused.
        if (composer.x()) {
            composer.S(constructor)
        } else {
            composer.e()
        }
        val boxUpdater = Updater.a(composer)
        Updater.c(boxUpdater, boxMeasurePolicy, nodeFactory.c())
        Updater.c(boxUpdater, boxLocalMap, nodeFactory.e())
        val setModifierBlock = nodeFactory.b()
        // The key hash is rewritten only on insert or when it differs, avoiding a redundant
        // update.
        if (boxUpdater.x() || boxUpdater.M() != boxKeyHash) {
            boxUpdater.F(boxKeyHash)
            boxUpdater.c(boxKeyHash, setModifierBlock)
        }
        Updater.c(boxUpdater, composedModifier, nodeFactory.d())
        val boxScopeInstance: androidx.compose.foundation.layout.f_2 = BoxScopeInstance.a
        // The text field is drawn first, so the clear button placed after it sits on top.
        innerTextField.invoke(composer, dirty and 14)
        composer.q(1712804431)
        // The clear button exists only while searchText is non-empty; an empty query shows the
        // bare field.
        if (model.searchText.length > 0) {
            // Aligned by alignments.f() inside the full-width box.
            val rowModifier = boxScopeInstance.a(modifierCompanion, alignments.f())
            val rowMeasurePolicy = a1_2.b(Arrangement.a.f(), alignments.l(), composer, 0)
            val rowKeyHash = f_2.a(composer, 0)
            val rowLocalMap: s_2 = composer.d()
            val composedModifier2 = ComposedModifierKt.e(composer, rowModifier)
            val constructor2 = nodeFactory.a()
            if (composer.z() == null) {
                f_2.c()
            }
            composer.i()
            if (composer.x()) {
                composer.S(constructor2)
            } else {
                composer.e()
            }
            val rowUpdater = Updater.a(composer)
            Updater.c(rowUpdater, rowMeasurePolicy, nodeFactory.c())
            Updater.c(rowUpdater, rowLocalMap, nodeFactory.e())
            val setModifierBlock2 = nodeFactory.b()
            if (rowUpdater.x() || rowUpdater.M() != rowKeyHash) {
                rowUpdater.F(rowKeyHash)
                rowUpdater.c(rowKeyHash, setModifierBlock2)
            }
            Updater.c(rowUpdater, composedModifier2, nodeFactory.d())
            val rowScope = c1_2.a
            val closeIcon: Painter = j0.e_2.c(R.drawable.ic_stay_close, composer, 6)
            val iconModifier = SizeKt.t(modifierCompanion, q0.h_2.h(32))
            composer.q(930623301)
            val modelChanged = composer.O(model)
            var clearAction = composer.M()
            // The clear lambda is cached per model and rebuilt only when the model instance
            // changes.
            if (modelChanged || clearAction == h_2.a.a()) {
                clearAction = { clearQuery(model) }
                composer.F(clearAction)
            }
            @Suppress("UNCHECKED_CAST")
            val onClear = clearAction as Function0<Unit>
            composer.n()
            // Clickable with default arguments (mask 7) and 4 dp end padding (mask 11 keeps start,
            // top and bottom at zero).
            val modifier = PaddingKt.m(ClickableKt.d(iconModifier, false, null, null, onClear, 7, null), 0.0f, 0.0f, q0.h_2.h(4), 0.0f, 11, null)
            val appColors = composer.D(LocalAppColors) as AppColors
            // The icon is tinted with the theme icon colour at 50% alpha.
            ImageKt.a(closeIcon, null, modifier, null, null, 0.0f, v1_2.a_2.b(v1_2.b, androidx.compose.ui.graphics.u1_2.k(appColors.iconColor, 0.5f, 0.0f, 0.0f, 0.0f, 14, null), 0, 2, null), composer, 48, 56)
            f1_2.a(SizeKt.y(modifierCompanion, q0.h_2.h(12)), composer, 6)
            // Closes the row node; the box node is closed after the group at line 245.
            composer.g()
        }
        composer.n()
        composer.g()
        if (j_2.J()) {
            j_2.R()
        }
    }

    override fun invoke(innerTextField: Function2<h_2, Int, Unit>, composer: h_2, changed: Int) {
        decorate(innerTextField, composer, changed)
    }

    companion object {
        private fun clearQuery(model: RegionalViewModel) {
            // An empty string clears the query, which also hides this button.
            model.updateSearchText("")
        }
    }
}
