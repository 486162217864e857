package com.ralrazo.aurora.widget

import android.content.Context
import android.text.format.DateUtils
import app.calendar.pager.DatePager
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.widget.data.WidgetSettingInfo

/**
 * The day plus widget (pro): today's date and the day's events with their moon phase (WidgetDayProService).
 */
class CalendarDayProWidget : WidgetProviderBase() {

    override fun onWidgetUpdated(context: Context) {
        updateAllWidgets(context)
    }

    override fun onRefreshClick(action: String, context: Context) {
        if (action == REFRESH_ACTION) {
            dayPager.reset()
            updateAllWidgets(context)
        }
    }

    override fun getSettingsRequestCode(): Int = 1000063

    fun updateAllWidgets(context: Context) {
        dayPager.refresh()
        val day = dayPager.getSelected().toTimeMills(false)
        updateListWidgets(
            context, WidgetSettingInfo.TYPE_DAY_PLUS, R.layout.widget_calendar_day_pro, WidgetDayProService::class.java,
            REFRESH_ACTION, DateUtils.formatDateTime(context, day, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_WEEKDAY), day
        )
    }

    companion object {
        private const val REFRESH_ACTION = "com.ralrazo.aurora.widget.CalendarDayProWidget.REFRESH"

        /** The day the day plus widgets show; it follows the date, and refresh brings it back to today. */
        private val dayPager = DatePager()

        @JvmStatic
        fun getInstance(): DatePager = dayPager
    }
}
