/*
 * Serves the month widget's collection as six week rows over a 42-day grid. onDataSetChanged
 * rebuilds the cell list with loadItems, which reads all events for the 42-day span in one query
 * and then walks the grid a day at a time. getCount turns the cells into rows of seven, and
 * getViewAt hands the whole cell list to CalendarListRemoteViews, which draws the requested week.
 * The widget setting is read again on each reload and each row, so a changed setting shows on the
 * next refresh.
 */
package com.ralrazo.aurora.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.widget.data.WidgetSettingInfo
import config.TaskItemConfig
import model.CalendarDayInfo

/**
 * The month widget's grid as a collection: the 42 day cells of the month the month widgets show
 * (loadItems), served one week row at a time.
 */
class WidgetMonthNewService : RemoteViewsService() {

    /**
     * A missing widget id extra gives INVALID_APPWIDGET_ID, which is passed on to the row views
     * unchanged.
     */
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return MonthRowsFactory(
            applicationContext,
            intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        )
    }

    /**
     * cells stays empty until the first onDataSetChanged, so getCount reports 0 rows before then.
     */
    private class MonthRowsFactory(private val context: Context, private val appWidgetId: Int) : RemoteViewsFactory {
        private var cells = mutableListOf<CalendarDayInfo>()

        override fun onCreate() {}

        /**
         * The hide-completed flag is read here, so toggling it takes effect only when the host
         * asks for a reload.
         */
        override fun onDataSetChanged() {
            val settingInfo = WidgetSettingInfoManager.instance.getWidgetSettingInfo(WidgetSettingInfo.TYPE_MONTH)
            cells = loadItems(settingInfo.widgetHideCompletedTask).toMutableList()
        }

        override fun onDestroy() {
            cells.clear()
        }

        /**
         * Integer division: 42 cells give 6 rows, and an empty list gives 0.
         */
        override fun getCount(): Int = cells.size / 7

        /**
         * position is the week row (0..5); the builder gets every cell and buildWeek picks the
         * seven for this row.
         */
        override fun getViewAt(position: Int): RemoteViews {
            val settingInfo = WidgetSettingInfoManager.instance.getWidgetSettingInfo(WidgetSettingInfo.TYPE_MONTH)
            val grid = CalendarListRemoteViews(
                context, appWidgetId, RemoteViews(context.packageName, R.layout.widget_calendar_month),
                R.id.widget_list_linearlayout, 0, cells, settingInfo.tapDateOpen
            )
            val config = TaskItemConfig(settingInfo, R.layout.widget_adapter_month_event)
            return grid.buildWeek(position, config, 0)
        }

        override fun getLoadingView(): RemoteViews = RemoteViews(context.packageName, R.layout.widget_loading_view)

        override fun getViewTypeCount(): Int = 1

        /**
         * The id is the row index, which stays stable because the grid always has the same six
         * rows in the same order.
         */
        override fun getItemId(position: Int): Long = position.toLong()

        override fun hasStableIds(): Boolean = true
    }

    companion object {
        /**
         * Six weeks of seven days.
         */
        private const val CELLS = 42

        /**
         * The six weeks of the month widgets' grid, from the grid's first cell, with each day's
         * events (completed tasks left out when hideCompleted).
         */
        @JvmStatic
        fun loadItems(hideCompleted: Boolean): List<CalendarDayInfo> {
            val pager = CalendarMonthWidget.controller
            // This is compared with the raw Calendar.MONTH, which is 0-based, so the two must use
            // the same scale for in-month flags.
            val shownMonth = pager.getMonthValues().month
            // Today is fixed once per load, so a grid built just before midnight still marks the
            // earlier day.
            val todayCode = EventDataCenter.dateCodeOf(System.currentTimeMillis())
            val calendar = java.util.Calendar.getInstance()
            calendar.timeInMillis = pager.getNextValues().toTimeMills(false)
            val startCode = EventDataCenter.dateCodeOf(calendar.timeInMillis)
            // The clone lets end move while calendar stays on the first cell. For example, a June
            // 1 start plus 41 days ends on July 12.
            val end = calendar.clone() as java.util.Calendar
            end.add(java.util.Calendar.DAY_OF_MONTH, CELLS - 1)
            // One range query for the whole grid; events[code] is null for a day with no events.
            val events = EventDataCenter.getCalendarMap(startCode, EventDataCenter.dateCodeOf(end.timeInMillis), hideCompleted)
            val cells = ArrayList<CalendarDayInfo>(CELLS)
            repeat(CELLS) {
                val code = EventDataCenter.dateCodeOf(calendar.timeInMillis)
                val month = calendar.get(java.util.Calendar.MONTH)
                cells.add(
                    CalendarDayInfo(
                        calendar.get(java.util.Calendar.YEAR), month + 1, calendar.get(java.util.Calendar.DAY_OF_MONTH),
                        month == shownMonth, code == todayCode, events[code]
                    )
                )
                // Adding to DAY_OF_MONTH rolls over month and year ends.
                calendar.add(java.util.Calendar.DAY_OF_MONTH, 1)
            }
            return cells
        }
    }
}
