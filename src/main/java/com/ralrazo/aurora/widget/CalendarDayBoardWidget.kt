/*
 * Redraws every placed day board widget through updateListWidgets with its own setting type,
 * layout and list service. System updates and taps carrying its own refresh action both lead to
 * updateAllWidgets.
 */
package com.ralrazo.aurora.widget

import android.content.Context
import android.text.format.DateUtils
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.widget.data.WidgetSettingInfo

/**
 * The day board widget (pro): today's events and tasks in sections (WidgetDayBoardService).
 */
class CalendarDayBoardWidget : WidgetProviderBase() {

    override fun onWidgetUpdated(context: Context) {
        updateAllWidgets(context)
    }

    override fun onRefreshClick(action: String, context: Context) {
        if (action == REFRESH_ACTION) {
            updateAllWidgets(context)
        }
    }

    override fun getSettingsRequestCode(): Int = 1000113

    fun updateAllWidgets(context: Context) {
        // The title is the current date with its weekday, read from the clock at each call, so it
        // moves to a new day only when an update or refresh runs.
        updateListWidgets(
            context, WidgetSettingInfo.TYPE_DAY_BOARD, R.layout.widget_calendar_day_board, WidgetDayBoardService::class.java,
            REFRESH_ACTION, DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_WEEKDAY)
        )
    }

    companion object {
        private const val REFRESH_ACTION = "com.ralrazo.aurora.widget.CalendarDayBoardWidget.REFRESH"

    }
}
