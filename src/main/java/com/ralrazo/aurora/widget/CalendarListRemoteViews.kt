package com.ralrazo.aurora.widget

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import calendar.agenda.calendarplanner.agendaplanner.R
import config.TaskItemConfig
import intent.PendingIntentFlags
import model.CalendarDayInfo

/**
 * Draws a calendar grid (rows of seven day cells with their events) into the container of a
 * month-like widget: one week row is added per seven cells, each row gets its share of the given
 * height, and a tap on a day opens that day as the widget's "tap date opens" setting says.
 */
class CalendarListRemoteViews(
    private val context: Context,
    private val appWidgetId: Int,
    private val views: RemoteViews,
    private val containerId: Int,
    private val height: Int,
    private val items: MutableList<CalendarDayInfo>,
    private val tapDateOpen: Int,
    private val rows: Int = 6,
    private val type: Int = 2,
) {
    private val renderer = WeekWidgetRenderer()

    fun render() {
        views.removeAllViews(containerId)
        val config = TaskItemConfig(
            WidgetSettingInfoManager.instance.getWidgetSettingInfo(type), R.layout.widget_adapter_month_event
        )
        renderer.updateMinSize(config.textSize, context)
        val rowHeight = if (rows > 0) height / rows else height
        for (week in 0 until rows) {
            if (week * 7 >= items.size) break
            views.addView(containerId, buildWeek(week, config, rowHeight))
        }
    }

    /** One week row, also what WidgetMonthNewService serves row by row. */
    fun buildWeek(week: Int, config: TaskItemConfig, rowHeight: Int): RemoteViews {
        val weekViews = RemoteViews(context.packageName, R.layout.widget_adapter_month_event)
        renderer.renderWeeks(context, items, week, config, rowHeight, weekViews)
        for (index in 0..6) {
            val day = items.getOrNull(week * 7 + index) ?: break
            weekViews.setOnClickPendingIntent(renderer.monthItemIds[index], dayIntent(day))
        }
        return weekViews
    }

    private fun dayIntent(day: CalendarDayInfo): PendingIntent {
        val time = java.util.Calendar.getInstance().apply {
            clear()
            set(day.year, day.month - 1, day.day)
        }.timeInMillis
        val intent = Intent(context, WidgetMessageActivity::class.java).apply {
            putExtra("widget_action_type", WidgetMessageActivity.ACTION_OPEN_DAY)
            putExtra("app_widget_id", appWidgetId)
            putExtra("app_widget_select_time", time)
            putExtra("widget_tap_date_open", tapDateOpen)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // Each day gets its own request code (its date code), so the cells keep their own dates.
        return PendingIntent.getActivity(context, day.moonKey, intent, PendingIntentFlags.flags())
    }
}
