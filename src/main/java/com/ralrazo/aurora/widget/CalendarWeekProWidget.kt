/*
 * Redraws every placed week grid widget through updateListWidgets, titled with the date range of
 * the week it shows. It keeps no date state of its own: it refreshes CalendarWeekWidget's state
 * and takes that widget's week bounds, so both widgets show the same week.
 */
package com.ralrazo.aurora.widget

import android.content.Context
import android.text.format.DateUtils
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.widget.data.WidgetSettingInfo

/**
 * The week grid widget (pro): this week's days side by side with their events (WidgetWeekProService).
 */
class CalendarWeekProWidget : WidgetProviderBase() {

    override fun onWidgetUpdated(context: Context) {
        updateAllWidgets(context)
    }

    override fun onRefreshClick(action: String, context: Context) {
        if (action == REFRESH_ACTION) {
            updateAllWidgets(context)
        }
    }

    override fun getSettingsRequestCode(): Int = 1000033

    fun updateAllWidgets(context: Context) {
        // The shared state is refreshed first, so the week bounds are taken from today rather than
        // a day kept from before midnight.
        CalendarWeekWidget.getDateState().refreshIfChanged()
        val start = getWeekStartTime()
        // CalendarWeekWidget passes its tracked day here, but this widget passes the week's start.
        updateListWidgets(
            context, WidgetSettingInfo.TYPE_WEEK_PRO, R.layout.widget_calendar_week_pro, WidgetWeekProService::class.java,
            REFRESH_ACTION,
            DateUtils.formatDateRange(context, start, CalendarWeekWidget.getWeekEndTime(), DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_ABBREV_MONTH),
            start
        )
    }

    companion object {
        private const val REFRESH_ACTION = "com.ralrazo.aurora.widget.CalendarWeekProWidget.REFRESH"

        /** The grid shows the same week as the week widget. */
        @JvmStatic
        fun getWeekStartTime(): Long = CalendarWeekWidget.getWeekStartTime()
    }
}
