package com.ralrazo.aurora.compose

import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.f1_2
import androidx.compose.foundation.lazy.b_2
import androidx.compose.runtime.h_2
import androidx.compose.runtime.j_2

import com.ralrazo.aurora.model.GoogleHolidayItem
import com.ralrazo.aurora.model.HolidayProvince

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.Lambda

// Renders one entry of the province list: a title, the holiday item or a province row.
class HolidayProvincesItemContent(private val items: List<Any?>, private val clickItem: (GoogleHolidayItem) -> Unit, private val activity: RegionalHolidaysProvinceActivity, private val filteredProvinces: List<Any?>, private val googleHolidayItem: GoogleHolidayItem) : Lambda<Unit>(4), Function4<b_2, Int, h_2, Int, Unit> {
    override fun invoke(scope: b_2, index: Int, composer: h_2, changed: Int) {
        var dirty: Int
        // Bits 6 hold the scope's change state; when unset, 4 means changed and 2 means unchanged.
        if ((changed and 6) == 0) {
            dirty = (if (composer.p(scope)) 4 else 2) or changed
        } else {
            dirty = changed
        }
        if ((changed and 48) == 0) {
            dirty = dirty or (if (composer.u(index)) 32 else 16)
        }
        // 147 masks the scope, index and forced-recompose bits; 146 means nothing changed, so the
        // previous output is reused.
        if ((dirty and 147) == 146 && composer.b()) {
            composer.k()
            return
        }
        if (j_2.J()) {
            j_2.S(-1091073711, dirty, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:188)")
        }
        val item = this.items[index]
        composer.q(949587515)
        composer.q(861914147)
        // Only the first entry gets a 12 dp spacer above it.
        if (index == 0) {
            f1_2.a(SizeKt.i(androidx.compose.ui.h_2.n1, q0.h_2.h(12)), composer, 6)
        }
        composer.n()
        if (item is String) {
            composer.q(949709561)
            HolidayGroupTitle(item, composer, 0)
            composer.n()
        } else if (item is GoogleHolidayItem) {
            composer.q(949844039)
            GoogleHolidayItemView(item, false, true, this.clickItem, composer, 432, 0)
            composer.n()
        } else if (item is HolidayProvince) {
            composer.q(950200043)
            // Compares against filteredProvinces, not items, so isLast matches only when both
            // lists share indexing.
            val isLast = index == this.filteredProvinces.indices.last
            val holidayProvince: HolidayProvince = item
            composer.q(861942216)
            // The cached action is rebuilt whenever the province, activity or holiday item
            // changes, otherwise a click would act on stale values.
            val inputsChanged = composer.O(item) or composer.O(this.activity) or composer.O(this.googleHolidayItem)
            var action = composer.M()
            // h_2.a.a() is the empty-slot marker, so the action is also built on first
            // composition.
            if (inputsChanged || action == h_2.a.a()) {
                action = HolidayRemovalAction(item, this.activity, this.googleHolidayItem)
                composer.F(action)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = action as Function0<Unit>
            composer.n()
            RegionalHolidaysProvinceActivity.ProvinceItemView(this.activity, isLast, holidayProvince, onClick, composer, 0)
            composer.n()
        } else {
            composer.q(951172296)
            composer.n()
        }
        composer.q(861967804)
        // A 24 dp spacer follows the entry whose index is the last index of filteredProvinces.
        if (index == this.filteredProvinces.size - 1) {
            f1_2.a(SizeKt.i(androidx.compose.ui.h_2.n1, q0.h_2.h(24)), composer, 6)
        }
        // Closes the group opened at line 60; every q needs a matching n in the same order.
        composer.n()
        composer.n()
        if (j_2.J()) {
            j_2.R()
        }
    }
}
