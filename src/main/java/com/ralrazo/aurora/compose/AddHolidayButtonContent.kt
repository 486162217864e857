package com.ralrazo.aurora.compose

import androidx.compose.runtime.h_2
import androidx.compose.runtime.j_2

import calendar.agenda.calendarplanner.agendaplanner.R

import app.ui.topbar.TopBar

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function2

// Top bar of the province screen; its back action closes the activity.
class AddHolidayButtonContent(val activity: RegionalHolidaysProvinceActivity) : Function2<h_2, Int, Unit> {

    fun renderAddButton(composer: h_2, changed: Int) {
        // Mask 3 holds the change and force bits; 2 means unchanged, so the bar is not recomposed.
        if ((changed and 3) == 2 && composer.b()) {
            composer.k()
            return
        }
        if (j_2.J()) {
            j_2.S(-823109797, changed, -1, "com.ralrazo.aurora.compose.RegionalHolidaysProvinceActivity.onCreate.<anonymous>.<anonymous>.<anonymous>.<anonymous> (RegionalHolidaysProvinceActivity.kt:112)")
        }
        composer.q(12237617)
        val activityChanged = composer.O(this.activity)
        val activity = this.activity
        var backAction = composer.M()
        // The back lambda is created on first composition or when the activity instance changes,
        // and stored in the slot table.
        if (activityChanged || backAction == h_2.a.a()) {
            backAction = { finishActivity(activity) }
            composer.F(backAction)
        }
        @Suppress("UNCHECKED_CAST")
        val onBack = backAction as Function0<Unit>
        composer.n()
        // Passing 0L leaves the colour at its default; 54 and 116 are the changed and default bit
        // masks for this call.
        TopBar(false, R.string.calendars_holiday_regional_add, 0L, onBack, null, null, false, composer, 54, 116)
        if (j_2.J()) {
            j_2.R()
        }
    }

    override fun invoke(composer: h_2, changed: Int) {
        renderAddButton(composer, changed)
    }

    companion object {
        @JvmStatic
        fun finishActivity(activity: RegionalHolidaysProvinceActivity) {
            activity.finish()
        }
    }
}
