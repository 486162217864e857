package com.ralrazo.aurora.compose

import com.ralrazo.aurora.database.event.EventManagerIcs
import com.ralrazo.aurora.model.GoogleHolidayItem
import com.ralrazo.aurora.model.HolidayProvince
import com.ralrazo.aurora.utils.HolidayReportListener

import kotlin.jvm.functions.Function0

// Click action of a province row: reuses an existing holiday group or loads a new one.
class HolidayRemovalAction(val province: Any, val activity: RegionalHolidaysProvinceActivity, val item: GoogleHolidayItem) : Function0<Unit> {

    fun onProvinceClick() {
        // The lookup happens before the state update, so it sees the group as it was before the
        // click.
        val group = EventManagerIcs.getProvinceGroup(this.province as HolidayProvince)
        this.activity.updateProvinceState(this.item, this.province as HolidayProvince, false)
        // With an existing group the change is stored at once, the result set to -1 and the screen
        // closed; otherwise the holidays are loaded.
        if (group != null) {
            EventManagerIcs.updateGroup(group)
            // -1 is Activity.RESULT_OK.
            this.activity.setResult(-1)
            HolidayReportListener.ReportDefaults.reportFinishWithDefaults(this.activity, this.item, this.province as HolidayProvince, true, null, 8, null)
            this.activity.finish()
            return
        }
        RegionalHolidaysProvinceActivity.loadProvinceHolidays(this.activity, this.province as HolidayProvince, this.item)
    }

    override fun invoke() {
        onProvinceClick()
    }
}
