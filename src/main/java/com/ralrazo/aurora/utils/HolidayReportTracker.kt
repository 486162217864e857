package com.ralrazo.aurora.utils

import com.ralrazo.aurora.activity.SettingCalendarsActivity
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.model.GoogleHolidayItem
import com.ralrazo.aurora.model.HolidayProvince

class HolidayReportTracker: HolidayReportListener {
    fun reportHolidayDetailClick(
        holidayItem: GoogleHolidayItem,
        children: HolidayProvince?,
        isFromSearch: Boolean,
    ) {
        // Strips the "Holidays in " prefix and appends the province or "_click", e.g. "Holidays in
        // France" -> "France_click". A null title ends up as "holiday_null".
        val title = holidayItem.title?.replace("Holidays in ", "")
            ?.plus(
                if (children != null) {
                    "_" + children.name
                } else "_click"
            )
        DataReportUtils.reportEventWithParam(
            "setting_calendars_addholiday_detail",
            "detail", "holiday_" + title
        )
        // The generic click event is sent for every detail click, on top of the per-holiday detail
        // above.
        DataReportUtils.reportEvent("setting_calendars_addholiday_click")

        if(isFromSearch){
            DataReportUtils.reportEvent("setting_calendars_addholiday_search_clk")
        }
    }


    fun reportHolidayClick(
        holidayItem: GoogleHolidayItem,
    ) {
        // Removes every "Holidays" and trims, e.g. "Christian Holidays" -> "Christian". It reports
        // under the separate "addholidayr" event.
        val title = holidayItem.title?.replace("Holidays", "")?.trim()

        DataReportUtils.reportEventWithParam(
            "setting_calendars_addholidayr_detail",
            "detail", "holiday_" + title + "_click"
        )
    }

    fun reportMorePopupClick(item: Int) {
        var code: String? = null
        // Compared by enum ordinal, so reordering MorePopupItem changes which code is sent.
        // Unmatched items send nothing.
        if (item == SettingCalendarsActivity.MorePopupItem.POPUP_REMINDER.ordinal) {
            code = "holidayr_more_noti"
        } else if (item == SettingCalendarsActivity.MorePopupItem.POPUP_COLOR_OTHER.ordinal) {
            code = "holidayr_more_color"
        } else if (item == SettingCalendarsActivity.MorePopupItem.POPUP_DELETE.ordinal) {
            code = "holidayr_more_delete"
        }
        if (code != null) {
            DataReportUtils.reportEventWithParam(
                "setting_calendars_addholidayr_more",
                "detail", code
            )
        }
    }

    fun reportMoreShown() {
        DataReportUtils.reportEventWithParam(
            "setting_calendars_addholidayr_more",
            "detail", "holidayr_more_show"
        )
    }

    override fun reportFinish(
        holidayItem: GoogleHolidayItem,
        children: HolidayProvince?,
        isSuccess: Boolean,
        failReason: String
    ) {
        // Unlike the click event, there is no "_click" suffix. A failure appends failReason after
        // "_fail_".
        val title = holidayItem.title?.replace("Holidays in ", "")
            ?.plus(
                if (children != null) {
                    "_" + children.name
                } else ""
            )
        val value = if (isSuccess) {
            "holiday_" + title + "_success"
        } else {
            "holiday_" + title + "_fail_" + failReason
        }
        DataReportUtils.reportEventWithParam(
            "setting_calendars_addholiday_detail",
            "detail", value
        )
        // Success also fires a plain event and a key event. Failure sends only the detail.
        if(isSuccess) {
            DataReportUtils.reportEvent(
                "setting_calendars_addholiday_success"
            )


            DataReportUtils.reportKeyEvent("setting_calendars_addholiday_succ")
        }
    }


    override fun reportFinishReligious(
        holidayItem: GoogleHolidayItem,
        isSuccess: Boolean,
        failReason: String
    ) {
        val title = holidayItem.title?.replace("Holidays", "")?.trim()

        DataReportUtils.reportEventWithParam(
            "setting_calendars_addholidayr_detail",
            "detail", if (isSuccess) "holiday_" + title + "_success" else "holiday_" + title + "_fail_" + failReason
        )
    }
}
