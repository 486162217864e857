package com.ralrazo.aurora.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.text.format.DateUtils
import android.util.TypedValue
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.calendarview.Calendar
import com.ralrazo.aurora.database.event.CalendarCollectionUtils
import app.calendar.model.EventInfo
import com.ralrazo.aurora.calendarview.CalendarUtils
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.utils.DateFormatUtils
import config.TaskItemConfig as WidgetResourceItem
import intent.ColorUtils

class WidgetWeekProService: RemoteViewsService() {
    companion object {
        fun getWeekCalendars(): List<Calendar> {
            val tempList = mutableListOf<Calendar>()

            // Days are looked up in this map by date key; a day with no entry still gets a plain
            // Calendar, so the list always holds 8 items, the header plus 7 days.
            val weekStart = CalendarWeekProWidget.getWeekStartTime()
            val dateList = EventDataCenter.getCalendarMap(EventDataCenter.dateCodeOf(weekStart), EventDataCenter.dateCodeOf(weekStart + 6 * DateUtils.DAY_IN_MILLIS))
            val dateArray = LongArray(7)
            val calendar = java.util.Calendar.getInstance()
            for (i in 0..6) {
                // Resetting to the week start on each pass and adding i days keeps each day at the
                // same offset instead of building on the previous iteration.
                calendar.timeInMillis = CalendarWeekProWidget.getWeekStartTime()
                calendar.add(java.util.Calendar.DAY_OF_MONTH, i)
                dateArray[i] = calendar.timeInMillis

                val key = CalendarCollectionUtils.getDateKey(calendar)
                val widgetCalendar = dateList[key]

                val tempCalendar = Calendar(calendar)

                // The first entry is the header cell of the week
                if (i == 0) {
                    tempList.add(tempCalendar)
                }
                if (widgetCalendar == null) {
                    tempList.add(tempCalendar)
                } else {
                    val eventInfoList = widgetCalendar.eventInfoList
                    // The sort puts entries where showAllDay() is false first, because false
                    // orders before true. It reorders the shared map entry's list in place.
                    eventInfoList.sortWith(compareBy<EventInfo> { it.isSpanning })

                    tempList.add(widgetCalendar)
                }
            }
            return tempList
        }
    }

    private val eventRenderer = WidgetEventRenderer()

    private fun getServiceClass(): Class<*> {
        return WidgetWeekProService::class.java
    }

    @LayoutRes
    fun getItemLayout(type: Int?): Int {
        // Null or 0 selects the header layout and every other value selects the day layout.
        // getViewAt passes the position here, so only position 0 gets the header.
        return if (type == null || type == 0) {
            R.layout.widget_adapter_week_pro_date
        } else {
            R.layout.widget_adapter_week_pro_item
        }
    }

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return WeekRemoteViewsFactory(applicationContext, intent)
    }

    inner class WeekRemoteViewsFactory(
        private val context: Context, intent: Intent
    ) : RemoteViewsFactory {

        private lateinit var widgetResourceItem: WidgetResourceItem
        private var items = mutableListOf<Calendar>()

        override fun onCreate() = Unit

        override fun onDataSetChanged() {
            reloadData(context, false)
        }

        override fun onDestroy() {
            items.clear()
        }

        override fun getCount(): Int {
            return items.size
        }

        override fun getViewAt(position: Int): RemoteViews? {
            if (position < 0 || position >= items.size) {
                return null
            }
            // The header and day rows use different layouts, which matches the view type count of
            // 2.
            val eventRV = RemoteViews(context.packageName, getItemLayout(position))
            if (position == 0) {
                val currentCalendar = java.util.Calendar.getInstance()
                // Today's week of year and date are read before the calendar is moved to the week
                // start. After that move, the same fields describe the shown week instead.
                val currentWeekIndex = currentCalendar[java.util.Calendar.WEEK_OF_YEAR]
                val currentDay = currentCalendar[java.util.Calendar.DATE]
                val currentDayOfWeek = currentCalendar[java.util.Calendar.DAY_OF_WEEK]
                currentCalendar.timeInMillis = CalendarWeekProWidget.getWeekStartTime()
                val weekIndex = currentCalendar[java.util.Calendar.WEEK_OF_YEAR]
                // When the shown week contains today, the header shows today's date large, with
                // the weekday and week number under it.
                if (weekIndex == currentWeekIndex) {
                    val currentDayText = currentDay.toString()
                    setItemText(
                        eventRV,
                        R.id.item_week_pro_day,
                        currentDayText,
                        widgetResourceItem
                    )
                    eventRV.setTextViewTextSize(
                        R.id.item_week_pro_day,
                        TypedValue.COMPLEX_UNIT_SP,
                        39f
                    )

                    // The weekday is today's, read before the calendar was moved to the week
                    // start.
                    val dayOfWeek = currentDayOfWeek
                    setItemText(
                        eventRV,
                        R.id.item_week_pro_week,
                        CalendarUtils.getWeekdayNames()[dayOfWeek - 1],
                        widgetResourceItem
                    )

                    currentCalendar.timeInMillis = CalendarWeekProWidget.getWeekStartTime()
                    val weekString = String.format("%s", DateFormatUtils.formatWeekNumber(weekIndex))
                    setItemText(
                        eventRV,
                        R.id.item_week_pro_week_index,
                        "WK${weekString}",
                        widgetResourceItem
                    )
                } else {
                    // For any other week only the week number is shown, at a smaller size.
                    val weekString = String.format("%s", DateFormatUtils.formatWeekNumber(weekIndex))
                    setItemText(
                        eventRV,
                        R.id.item_week_pro_day,
                        "WK${weekString}",
                        widgetResourceItem
                    )
                    eventRV.setTextViewTextSize(
                        R.id.item_week_pro_day,
                        TypedValue.COMPLEX_UNIT_SP,
                        20f
                    )
                    // The other two text views are cleared explicitly so that no text from the
                    // current-week branch is left in them.
                    setItemText(eventRV, R.id.item_week_pro_week, "", widgetResourceItem)
                    setItemText(eventRV, R.id.item_week_pro_week_index, "", widgetResourceItem)
                }
            } else {
                eventRV.removeAllViews(R.id.item_month_day_event)
                val calendar = items[position]
                eventRenderer.renderDayEvents(
                    context, eventRV, calendar, position, widgetResourceItem
                )
            }

            // Each cell sends an empty fill-in intent, so a click merges nothing into the widget's
            // pending intent template.
            eventRV.setOnClickFillInIntent(R.id.rl_root, Intent())
            return eventRV
        }

        private fun setItemText(
            views: RemoteViews,
            @IdRes viewId: Int,
            text: String,
            resourceItem: WidgetResourceItem,
        ) {
            views.setTextViewText(viewId, text)
            // Header text uses the theme text colour with an alpha value of 100.
            views.setTextColor(viewId, ColorUtils.withAlpha(resourceItem.textColor, 100))
        }

        override fun getLoadingView(): RemoteViews? {
            return null
        }

        override fun getViewTypeCount(): Int {
            // This must match the two layouts returned by getItemLayout.
            return 2
        }

        override fun getItemId(position: Int): Long {
            // IDs are positions. The list always has the same fixed shape of header plus 7 days,
            // so a position refers to the same slot on every reload.
            return position.toLong()
        }

        override fun hasStableIds(): Boolean {
            return true
        }

        /**
         * 数据重载
         */
        private fun reloadData(context: Context, notify: Boolean) {
            val widgetSettingInfo =
                WidgetSettingInfoManager.getInstance().getWidgetSettingInfo(3)
            // The resource item is built here before any getViewAt call, because it is a lateinit
            // and reading it earlier would throw.
            widgetResourceItem = WidgetResourceItem(widgetSettingInfo, getItemLayout(1))

            items.clear()
            items.addAll(getWeekCalendars())
            if (notify) {
                val appWidgetManager = AppWidgetManager.getInstance(context)
                appWidgetManager.notifyAppWidgetViewDataChanged(
                    appWidgetManager.getAppWidgetIds(
                        ComponentName(
                            context, getServiceClass()
                        )
                    ), getItemLayout(1)
                )
            }
        }

        init {
            // A Looper is created when this thread has none, so the reload below can run on a
            // thread without a message queue.
            if (Looper.myLooper() == null) {
                Looper.prepare()
            }
            reloadData(context, false)
        }
    }
}

/**
 * Fills one day cell of the pro week widget: a line per event of the day, in the event's colour,
 * added to the cell's event container.
 */
private class WidgetEventRenderer {

    fun renderDayEvents(context: Context, views: RemoteViews, calendar: Calendar, position: Int, config: WidgetResourceItem) {
        for (eventInfo in calendar.eventInfoList) {
            val item = RemoteViews(context.packageName, R.layout.layout_widget_weight_1_12dp)
            item.setTextViewText(R.id.item_weight_text, eventInfo.eventData.eventTitle)
            item.setTextViewTextSize(R.id.item_weight_text, TypedValue.COMPLEX_UNIT_DIP, config.textSize)
            item.setTextColor(R.id.item_weight_text, eventInfo.eventData.colorInt ?: eventInfo.color)
            views.addView(R.id.item_month_day_event, item)
        }
    }
}
