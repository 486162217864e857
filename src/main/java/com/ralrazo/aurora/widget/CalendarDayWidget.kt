/*
 * Redraws every placed day widget through updateListWidgets with its own setting type, layout and
 * list service. System updates and taps carrying its own refresh action both lead to
 * updateAllWidgets.
 */
package com.ralrazo.aurora.widget

import android.content.Context
import android.text.format.DateUtils
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.widget.data.WidgetSettingInfo

/**
 * The day widget: today's date over the list of today's events and tasks (WidgetDayService).
 */
class CalendarDayWidget : WidgetProviderBase() {

    override fun onWidgetUpdated(context: Context) {
        updateAllWidgets(context)
    }

    override fun onRefreshClick(action: String, context: Context) {
        if (action == REFRESH_ACTION) {
            updateAllWidgets(context)
        }
    }

    override fun getSettingsRequestCode(): Int = 1000003

    fun updateAllWidgets(context: Context) {
        // The title is the date with its weekday, formatted from the clock when this runs, so it
        // stays on the old day until the next update.
        updateListWidgets(
            context, WidgetSettingInfo.TYPE_DAY, R.layout.widget_calendar_day, WidgetDayService::class.java,
            REFRESH_ACTION, DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_WEEKDAY)
        )
    }

    companion object {
        private const val REFRESH_ACTION = "com.ralrazo.aurora.widget.CalendarDayWidget.REFRESH"

    }
}
