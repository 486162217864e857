/*
 * Redraws every placed second day plus widget through updateListWidgets with its own setting type,
 * layout and list service. System updates and this widget's own refresh action both lead to
 * updateAllWidgets.
 */
package com.ralrazo.aurora.widget

import android.content.Context
import android.text.format.DateUtils
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.widget.data.WidgetSettingInfo

/**
 * The second day plus widget (pro), drawn on its picture styles, listing today's events (WidgetDayPro2Service).
 */
class CalendarDayPro2Widget : WidgetProviderBase() {

    override fun onWidgetUpdated(context: Context) {
        updateAllWidgets(context)
    }

    override fun onRefreshClick(action: String, context: Context) {
        if (action == REFRESH_ACTION) {
            updateAllWidgets(context)
        }
    }

    override fun getSettingsRequestCode(): Int = 1000083

    fun updateAllWidgets(context: Context) {
        // The title always uses the clock's day, not CalendarDayProWidget's dayPager, so the two
        // day plus widgets can show different dates.
        updateListWidgets(
            context, WidgetSettingInfo.TYPE_DAY_PLUS2, R.layout.widget_calendar_day_pro2, WidgetDayPro2Service::class.java,
            REFRESH_ACTION, DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_WEEKDAY)
        )
    }

    companion object {
        private const val REFRESH_ACTION = "com.ralrazo.aurora.widget.CalendarDayPro2Widget.REFRESH"

    }
}
