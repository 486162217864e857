package com.ralrazo.aurora.widget

import android.content.Context
import android.text.format.DateUtils
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.widget.data.WidgetSettingInfo
import com.ralrazo.aurora.utils.SharedPrefUtils
import java.util.Calendar

/**
 * The week widget: the days of this week with their events (WidgetWeekService).
 */
class CalendarWeekWidget : WidgetProviderBase() {

    override fun onWidgetUpdated(context: Context) {
        updateAllWidgets(context)
    }

    override fun onRefreshClick(action: String, context: Context) {
        if (action == REFRESH_ACTION) {
            updateAllWidgets(context)
        }
    }

    override fun getSettingsRequestCode(): Int = 1000013

    fun updateAllWidgets(context: Context) {
        dateState.refreshIfChanged()
        val start = getWeekStartTime()
        updateListWidgets(
            context, WidgetSettingInfo.TYPE_WEEK, R.layout.widget_calendar_week, WidgetWeekService::class.java,
            REFRESH_ACTION,
            DateUtils.formatDateRange(context, start, getWeekEndTime(), DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_ABBREV_MONTH),
            dateState.dayMillis
        )
    }

    companion object {
        private const val REFRESH_ACTION = "com.ralrazo.aurora.widget.CalendarWeekWidget.REFRESH"

        /** The day the week widgets show the week of. */
        private val dateState = WidgetDateState()

        @JvmStatic
        fun getDateState(): WidgetDateState = dateState

        /** Midnight of the first day (the user's first day of the week) of the shown week. */
        @JvmStatic
        fun getWeekStartTime(): Long {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = dateState.dayMillis
            val back = (calendar.get(Calendar.DAY_OF_WEEK) - SharedPrefUtils.getFirstDayOfWeek() + 7) % 7
            calendar.add(Calendar.DAY_OF_MONTH, -back)
            return calendar.timeInMillis
        }

        /** Midnight after the week's last day: DateUtils.formatDateRange takes its end as exclusive. */
        @JvmStatic
        fun getWeekEndTime(): Long =
            Calendar.getInstance().apply { timeInMillis = getWeekStartTime(); add(Calendar.DAY_OF_MONTH, 7) }.timeInMillis
    }
}
