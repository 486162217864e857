package com.ralrazo.aurora.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.RemoteViews

import calendar.agenda.calendarplanner.agendaplanner.R

import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.calendarview.CalendarUtils
import com.ralrazo.aurora.database.event.DateCalcUtils
import com.ralrazo.aurora.manager.ProManager
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.utils.WidgetUtils
import com.ralrazo.aurora.database.EventDataCenter

import config.TaskItemConfig

import app.calendar.pager.DatePager

import intent.ColorUtils
import intent.PendingIntentFlags

import app.calendar.date.CalendarDates
import app.calendar.date.CalendarPool

import com.ralrazo.aurora.view.setRippleOvalBackground

class CalendarMonthPlanWidget : WidgetProviderBase() {
    private val selectAction = "com.ralrazo.aurora.widget.CalendarMonthPlanWidget.SELECT"
    private val weekDayViewIds = arrayListOf(
        R.id.widget_day_pro_w_sunday,
        R.id.widget_day_pro_w_monday,
        R.id.widget_day_pro_w_tuesday,
        R.id.widget_day_pro_w_wednesday,
        R.id.widget_day_pro_w_thursday,
        R.id.widget_day_pro_w_friday,
        R.id.widget_day_pro_w_saturday
    )
    private val dateListViewIds = arrayListOf(
        R.id.widget_day_pro_w_sunday_date_list,
        R.id.widget_day_pro_w_monday_date_list,
        R.id.widget_day_pro_w_tuesday_date_list,
        R.id.widget_day_pro_w_wednesday_date_list,
        R.id.widget_day_pro_w_thursday_date_list,
        R.id.widget_day_pro_w_friday_date_list,
        R.id.widget_day_pro_w_saturday_date_list
    )

    override fun getSettingsRequestCode(): Int {
        return 1000073
    }

    override fun onWidgetUpdated(context: Context) = updateAllWidgets(context)

    private fun createIntent(context: Context, clazz: Class<*>): Intent {
        return Intent(context, clazz)
    }

    private fun createClickIntent(context: Context, widgetTime: Int, requestCode: Int): PendingIntent {
        return PendingIntent.getBroadcast(context, requestCode, Intent(selectAction).apply {
            // The explicit class makes the custom action reach this provider.
            setClass(context, CalendarMonthPlanWidget::class.java)
            putExtra("widget_time", widgetTime)
        }, PendingIntentFlags.defaultFlags())
    }

    private fun updateWidgets(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId)
        }
    }

    private fun updateAllWidgets(context: Context) {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context, CalendarMonthPlanWidget::class.java))
        // No update runs when no widget of this type is placed.
        if (appWidgetIds != null && appWidgetIds.isNotEmpty()) {
            updateWidgets(context, appWidgetManager, appWidgetIds)
        }
    }

    fun renderWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        val widgetState = WidgetSettingInfoManager.getInstance().getWidgetSettingInfo(7)
        val widgetStyle = TaskItemConfig(widgetState, R.layout.widget_calendar_month_plan)
        val remoteViews = RemoteViews(context.packageName, widgetStyle.layoutId)

        val now = System.currentTimeMillis()
        setTextOrHide(remoteViews, R.id.widget_day_pro_day, CalendarDates.formatDate(now, DateFormatUtils.buildDatePattern(showDay = true)), SkinHelper.getTextColorShadeFromEntry(widgetStyle.skinEntry, 100))
        setTextOrHide(remoteViews, R.id.widget_day_pro_week_day, CalendarDates.formatDate(now, "EEE, MMM"), SkinHelper.getTextColorShadeFromEntry(widgetStyle.skinEntry, 60))

        remoteViews.setInt(R.id.widget_create_bg, "setColorFilter", SkinHelper.getPrimaryColorShade(widgetStyle.skinEntry, 100))
        remoteViews.setInt(R.id.widget_settings, "setColorFilter", SkinHelper.getTextColorShadeFromEntry(widgetStyle.skinEntry, 100))
        remoteViews.setRippleOvalBackground(intArrayOf(R.id.widget_create, R.id.widget_settings), widgetStyle.rippleEnabled)

        val weekRes = CalendarUtils.loadWeekdayNames(SharedPrefUtils.getFirstDayOfWeek(), true)
        // Indexes weekDayViewIds by position, so no more than seven names can be handled.
        weekRes.forEachIndexed { index, text ->
            setTextOrHide(remoteViews, weekDayViewIds[index], text, SkinHelper.getTextColorShadeFromEntry(widgetStyle.skinEntry, 40))
        }

        // Columns are emptied first so each render adds exactly rowCount cells to each column.
        dateListViewIds.forEach {
            remoteViews.removeAllViews(it)
        }
        val eventsMap = (EventDataCenter.dateCodeOf(now) / 100).let { EventDataCenter.getCalendarMap(it * 100 + 1, it * 100 + 31) }
        // Fill the month grid row by row, starting from the first day of the first shown week
        CalendarPool.obtain().use { holder ->
            val date = holder.getCalendar()
            val year = date.get(java.util.Calendar.YEAR)
            val month = date.get(java.util.Calendar.MONTH)
            val day = date.get(java.util.Calendar.DAY_OF_MONTH)

            var firstDay = CalendarDates.addDaysToCode(CalendarDates.encodeDate(year, month + 1, day), -((date.get(java.util.Calendar.DAY_OF_WEEK) - SharedPrefUtils.getFirstDayOfWeek() + 7) % 7))
            var firstYear = CalendarDates.getYearOfCode(firstDay)
            // firstMonth is kept one below CalendarUtils.getMonth so it compares directly with
            // month from monthOf; toDateInt below gets it back with one added.
            var firstMonth = CalendarDates.getMonthOfCode(firstDay) - 1
            var firstDayOfMonth = CalendarDates.getDayOfCode(firstDay)
            // Counts the days from the first shown week start through the month's last day, both
            // ends included.
            val maxDayCount = DateCalcUtils.daysBetween(firstYear, firstMonth, firstDayOfMonth, year, month, DateCalcUtils.getDaysInMonth(year, month), false) + 1
            // Rounds up to whole weeks, e.g. 33 days give 4 full rows plus one partial, so 5 rows.
            val rowCount = maxDayCount / 7 + if (maxDayCount % 7 != 0) 1 else 0

            for (i in 0 until rowCount) {
                for (index in 0 until 7) {
                    val weekViews = RemoteViews(context.packageName, R.layout.layout_widget_month_plan_date)
                    remoteViews.addView(dateListViewIds[index], weekViews)

                    // Cells outside the current month are still added, and stay blank with no
                    // click, so the columns keep their weekday alignment.
                    if (year == firstYear && month == firstMonth) {
                        // The request code differs for every cell, because PendingIntents that
                        // differ only in extras are shared, and every cell would otherwise fire
                        // with the same widget_time.
                        weekViews.setOnClickPendingIntent(R.id.item_weight_root, createClickIntent(context, CalendarDates.encodeDate(firstYear, firstMonth + 1, firstDayOfMonth), i * 7 + index + 110027))
                        setTextOrHide(weekViews, R.id.item_weight_text, firstDayOfMonth.toString(), SkinHelper.getTextColorShadeFromEntry(widgetStyle.skinEntry, 100))
                        // The selected day gets the primary fill and white text, and no event
                        // highlight.
                        if (selectionHelper.getSelected().isDateEquals(firstYear, firstMonth, firstDayOfMonth)) {
                            weekViews.setInt(R.id.item_weight_bg, "setColorFilter", SkinHelper.getPrimaryColor100(widgetStyle.skinEntry))
                            weekViews.setTextColor(R.id.item_weight_text, context.getColor(R.color.white))
                        } else {
                            var count = 0
                            // Linear scan over all entries for every cell, matching the date key
                            // against the current cell's day.
                            val dayCalendar = eventsMap.values.find { it.dateKey == firstDay }
                            dayCalendar?.let {
                                count = it.schemes.size
                            }
                            // Days with events are highlighted, stronger the more events they have
                            if (dayCalendar != null) {
                                weekViews.setInt(R.id.item_weight_bg, "setColorFilter", ColorUtils.applyAlpha(Color.parseColor("#FFBF56"), 100))
                                // 1 to 2 events give 40, 3 to 5 give 70, 6 or more give 100; a day
                                // present with an empty list also gets 40.
                                val alpha = when (count) {
                                    in 3..5 -> {
                                        70
                                    }
                                    in 6..Int.MAX_VALUE -> {
                                        100
                                    }
                                    else -> 40
                                }
                                // Percent to the 0 to 255 alpha range, e.g. 70 gives 178.
                                weekViews.setInt(R.id.item_weight_bg, "setImageAlpha", alpha * 255 / 100)
                            }
                        }
                    }

                    // Advances once per cell, blank ones too, so the next cell is always the
                    // following day.
                    firstDay = DateCalcUtils.addDays(firstYear, firstMonth, firstDayOfMonth, 1)
                    firstYear = CalendarDates.getYearOfCode(firstDay)
                    firstMonth = CalendarDates.getMonthOfCode(firstDay) - 1
                    firstDayOfMonth = CalendarDates.getDayOfCode(firstDay)
                }
            }
        }

        remoteViews.setTextColor(R.id.widget_empty, SkinHelper.getTextColorShadeFromEntry(widgetStyle.skinEntry, 60))
        // Opacity percent to 0 to 255, e.g. 50 gives 127.
        remoteViews.setInt(R.id.widget_content_bg, "setImageAlpha", widgetState.opacity * 255 / 100)
        remoteViews.setInt(R.id.widget_content_bg, "setColorFilter", SkinHelper.getColorFromEntry(widgetStyle.skinEntry, "bg"))

        if (ProManager.isPro()) {
            remoteViews.setViewVisibility(R.id.widget_day_plus_pro, View.GONE)
        } else {
            remoteViews.setInt(R.id.widget_day_plus_pro_bg, "setColorFilter", SkinHelper.getColorFromEntry(widgetStyle.skinEntry, "bg"))
            remoteViews.setTextColor(R.id.widget_content_pro_content, SkinHelper.getTextColorShadeFromEntry(widgetStyle.skinEntry, 100))
            remoteViews.setInt(R.id.widget_content_pro_go_bg, "setColorFilter", SkinHelper.getPrimaryColor100(widgetStyle.skinEntry))
            remoteViews.setViewVisibility(R.id.widget_day_plus_pro, View.VISIBLE)
            remoteViews.setOnClickPendingIntent(
                R.id.widget_content_pro_go_bg, WidgetUtils.createWidgetPendingIntent(context, appWidgetId, 100008)
            )
        }

        remoteViews.setOnClickPendingIntent(R.id.widget_create, WidgetUtils.createWidgetPendingIntent(context, appWidgetId, 100001))
        remoteViews.setOnClickPendingIntent(R.id.widget_settings, WidgetUtils.createWidgetPendingIntent(context, appWidgetId, getSettingsRequestCode()))

        remoteViews.setEmptyView(R.id.widget_listView, R.id.widget_empty)
        remoteViews.setRemoteAdapter(R.id.widget_listView, createIntent(context, WidgetMonthPlanService::class.java))

        remoteViews.setPendingIntentTemplate(R.id.widget_listView, WidgetUtils.createWidgetPendingIntent(context, appWidgetId, 100018))

        // Makes the list's adapter reload its data along with this update.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_listView)
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
    }

    fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        renderWidget(context, appWidgetManager, appWidgetId)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        // Falls back to the current selection when the broadcast carries no widget_time.
        val selectTime = selectionHelper.getSelected().getCalendarInt()
        if (selectAction == action) {
            selectionHelper.setDate(intent.getIntExtra("widget_time", selectTime))
            updateAllWidgets(context)
        }
        // Every action still reaches the base class, so the standard widget broadcasts are
        // dispatched as usual.
        super.onReceive(context, intent)
    }

    companion object {
        /**
         * Kept in the companion so the selection outlives this instance, since a receiver may be
         * created anew for each broadcast; all placed widgets share one selected day.
         */
        val selectionHelper = DatePager()
    }
}
