package com.ralrazo.aurora.compose

import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.s0_2
import androidx.compose.runtime.Updater
import androidx.compose.runtime.f_2
import androidx.compose.runtime.h_2
import androidx.compose.runtime.j_2
import androidx.compose.runtime.s_2
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.c_2
import androidx.compose.ui.node.ComposeUiNode

import com.ralrazo.aurora.model.GoogleHolidayItem
import com.ralrazo.aurora.viewmodel.RegionalViewModel

import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function3

// Scaffold body: a padded full-size box that hosts the province list.
class HolidayProvinceScaffoldContent(val activity: RegionalHolidaysProvinceActivity, val item: GoogleHolidayItem, val model: RegionalViewModel, val function: Function1<GoogleHolidayItem, Unit>) : Function3<s0_2, h_2, Int, Unit> {

    fun renderContent(innerPadding: s0_2, composer: h_2, changed: Int) {
        var dirty = changed
        if ((dirty and 6) == 0) {
            // Bits 6 record whether innerPadding changed; p compares it by equality.
            dirty = dirty or (if (composer.p(innerPadding)) 4 else 2)
        }
        // 18 under mask 19 means the padding is unchanged and no recompose is forced, so the body
        // is skipped.
        if ((dirty and 19) == 18 && composer.b()) {
            composer.k()
            return
        }
        if (j_2.J()) {
            j_2.S(1452970022, dirty, -1, "com.ralrazo.aurora.compose.RegionalHolidaysProvinceActivity.onCreate.<anonymous>.<anonymous>.<anonymous>.<anonymous> (RegionalHolidaysProvinceActivity.kt:117)")
        }
        // Fills the available size, then applies the scaffold's inner padding so the list is not
        // covered by the top bar.
        val paddedModifier = PaddingKt.h(SizeKt.f(androidx.compose.ui.h_2.n1, 0.0f, 1, null), innerPadding)
        val activity = this.activity
        val item = this.item
        val model = this.model
        val function = this.function
        val boxMeasurePolicy = BoxKt.h(c_2.a.o(), false)
        val boxKeyHash = f_2.a(composer, 0)
        val boxLocalMap: s_2 = composer.d()
        val composedModifier = ComposedModifierKt.e(composer, paddedModifier)
        val nodeFactory = ComposeUiNode.r1
        val constructor = nodeFactory.a()
        // Without an applier f_2.c reports the error before a node is inserted.
        if (composer.z() == null) {
            f_2.c()
        }
        composer.i()
        if (composer.x()) {
            composer.S(constructor)
        } else {
            composer.e()
        }
        val boxUpdater = Updater.a(composer)
        Updater.c(boxUpdater, boxMeasurePolicy, nodeFactory.c())
        Updater.c(boxUpdater, boxLocalMap, nodeFactory.e())
        val setModifierBlock = nodeFactory.b()
        // Sets the composite key hash on insert or when it differs, so saved state is keyed
        // correctly.
        if (boxUpdater.x() || boxUpdater.M() != boxKeyHash) {
            boxUpdater.F(boxKeyHash)
            boxUpdater.c(boxKeyHash, setModifierBlock)
        }
        Updater.c(boxUpdater, composedModifier, nodeFactory.d())
        val boxScopeInstance = BoxScopeInstance.a
        RegionalHolidaysProvinceActivity.HolidayProvincesView(activity, item, model, function, composer, 0, 0)
        // Ends the box node started at line 395; it must follow the list's composition.
        composer.g()
        if (j_2.J()) {
            j_2.R()
        }
    }

    override fun invoke(innerPadding: s0_2, composer: h_2, changed: Int) {
        renderContent(innerPadding, composer, changed)
    }
}
