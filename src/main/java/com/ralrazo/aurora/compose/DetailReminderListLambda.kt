package com.ralrazo.aurora.compose

import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.j_2
import androidx.compose.runtime.Updater
import androidx.compose.runtime.f_2
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.c_2
import androidx.compose.ui.node.ComposeUiNode

import calendar.agenda.calendarplanner.agendaplanner.R

import kotlin.jvm.functions.Function3

class DetailReminderListLambda(
    private val state: DetailUiState,
) : Function3<j_2, androidx.compose.runtime.h_2, Int, Unit> {
    override fun invoke(p1: j_2, p2: androidx.compose.runtime.h_2, p3: Int) {
        DetailField(p1, p2, p3)
    }

    /**
     * Lists every reminder line, then adds the full-screen alarm label when the alarm flag is set.
     */
    fun DetailField(it: j_2, composer: androidx.compose.runtime.h_2, i: Int) {
        if (((i and 0x11) == 16) && composer.b()) {
            composer.k()
        } else {
            if (androidx.compose.runtime.j_2.J()) {
                androidx.compose.runtime.j_2.S(
                    1314109097,
                    i,
                    -1,
                    "com.ralrazo.aurora.compose.DetailContent.<anonymous>.<anonymous>.<anonymous> (DetailContent.kt:195)",
                )
            }
            val items = state.reminders
            // The group opened here must be closed after the loop so the composer's slot table
            // stays balanced.
            composer.q(1908899191)
            for (element in items) {
                // Emits one box node per reminder line, holding its text.
                val modifier = SizeKt.k(androidx.compose.ui.h_2.n1, q0.h_2.h(32), 0f, 2, null)
                val measurePolicy = BoxKt.h(c_2.a.h(), false)
                val compositeKeyHash = f_2.a(composer, 0)
                val localMap = composer.d()
                val materialized = ComposedModifierKt.e(composer, modifier)
                val nodeCompanion = ComposeUiNode.r1
                val factory = nodeCompanion.a()
                // A node can only be emitted inside an applier-backed composition, so a missing
                // applier is reported first.
                if (composer.z() == null) {
                    f_2.c()
                }
                composer.i()
                // While inserting, a new node is created from the factory; otherwise the existing
                // node is reused.
                if (composer.x()) {
                    composer.S(factory)
                } else {
                    composer.e()
                }
                val updater = Updater.a(composer)
                Updater.c(updater, measurePolicy, nodeCompanion.c())
                Updater.c(updater, localMap, nodeCompanion.e())
                val setCompositeKeyHash = nodeCompanion.b()
                // The key hash is written only on insert or when it differs, which avoids needless
                // node updates.
                if (updater.x() || updater.M() != compositeKeyHash) {
                    updater.F(compositeKeyHash)
                    updater.c(compositeKeyHash, setCompositeKeyHash)
                }
                Updater.c(updater, materialized, nodeCompanion.d())
                val boxScope = BoxScopeInstance.a
                showValue(element, 0f, composer, 0, 2)
                // Closes the node opened above; each iteration must open and close exactly one
                // node.
                composer.g()
            }
            composer.n()
            // The alarm label follows the reminders and is shown once, independent of how many
            // reminders exist.
            if (state.alarm) {
                showValue(j0.h_2.a(R.string.pro_full_screen_alarm, composer, 6), 0f, composer, 0, 2)
            }
            if (androidx.compose.runtime.j_2.J()) {
                androidx.compose.runtime.j_2.R()
            }
        }
    }
}
