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
import com.ralrazo.aurora.calendarview.DateStringUtils
import com.ralrazo.aurora.database.event.DateCalcUtils
import com.ralrazo.aurora.manager.ProManager
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.utils.WidgetActions

import style.WidgetStyle

import state.WidgetSelectionState

import intent.ColorUtils
import intent.PendingIntentFlags

import date.CalendarUtils
import date.CalendarRepository

import views.applyHeaderStyle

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
        val widgetStyle = WidgetStyle(widgetState, R.layout.widget_calendar_month_plan)
        val remoteViews = RemoteViews(context.packageName, widgetStyle.getLayoutId())

        val now = System.currentTimeMillis()
        setText(remoteViews, R.id.widget_day_pro_day, CalendarUtils.formatDate(now, DateFormatUtils.getDatePattern(showDay = true)), SkinHelper.getTextColorShadeFromEntry(widgetStyle.getSkin(), 100))
        setText(remoteViews, R.id.widget_day_pro_week_day, CalendarUtils.formatDate(now, "EEE, MMM"), SkinHelper.getTextColorShadeFromEntry(widgetStyle.getSkin(), 60))

        remoteViews.setInt(R.id.widget_create_bg, "setColorFilter", SkinHelper.getPrimaryColorShade(widgetStyle.getSkin(), 100))
        remoteViews.setInt(R.id.widget_settings, "setColorFilter", SkinHelper.getTextColorShadeFromEntry(widgetStyle.getSkin(), 100))
        remoteViews.applyHeaderStyle(intArrayOf(R.id.widget_create, R.id.widget_settings), widgetStyle.getHeaderStyle())

        val weekRes = DateStringUtils.getWeekNames(SharedPrefUtils.getWeekStart(), true)
        // Indexes weekDayViewIds by position, so no more than seven names can be handled.
        weekRes.forEachIndexed { index, text ->
            setText(remoteViews, weekDayViewIds[index], text, SkinHelper.getTextColorShadeFromEntry(widgetStyle.getSkin(), 40))
        }

        // Columns are emptied first so each render adds exactly rowCount cells to each column.
        dateListViewIds.forEach {
            remoteViews.removeAllViews(it)
        }
        val eventsMap = WidgetActions.getMonthCalendars(now, 7)
        // Fill the month grid row by row, starting from the first day of the first shown week
        CalendarRepository.obtain().use { holder ->
            val date = holder.getCalendar()
            val year = CalendarUtils.yearOf(date)
            val month = CalendarUtils.monthOf(date)
            val day = CalendarUtils.dayOf(date)

            var firstDay = CalendarUtils.getWeekStartDate(date, SharedPrefUtils.getWeekStart())
            var firstYear = CalendarUtils.getYear(firstDay)
            // firstMonth is kept one below CalendarUtils.getMonth so it compares directly with
            // month from monthOf; toDateInt below gets it back with one added.
            var firstMonth = CalendarUtils.getMonth(firstDay) - 1
            var firstDayOfMonth = CalendarUtils.getDay(firstDay)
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
                        weekViews.setOnClickPendingIntent(R.id.item_weight_root, createClickIntent(context, CalendarUtils.toDateInt(firstYear, firstMonth + 1, firstDayOfMonth), i * 7 + index + 110027))
                        setText(weekViews, R.id.item_weight_text, firstDayOfMonth.toString(), SkinHelper.getTextColorShadeFromEntry(widgetStyle.getSkin(), 100))
                        // The selected day gets the primary fill and white text, and no event
                        // highlight.
                        if (selectionHelper.getSelectedCalendar().isSameDay(firstYear, firstMonth, firstDayOfMonth)) {
                            weekViews.setInt(R.id.item_weight_bg, "setColorFilter", SkinHelper.getPrimaryColor100(widgetStyle.getSkin()))
                            weekViews.setTextColor(R.id.item_weight_text, context.getColor(R.color.white))
                        } else {
                            var count = 0
                            // Linear scan over all entries for every cell, matching the date key
                            // against the current cell's day.
                            val dayCalendar = eventsMap.values.find { it.getDateKey() == firstDay }
                            dayCalendar?.let {
                                count = it.getEventList().size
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
                    firstYear = CalendarUtils.getYear(firstDay)
                    firstMonth = CalendarUtils.getMonth(firstDay) - 1
                    firstDayOfMonth = CalendarUtils.getDay(firstDay)
                }
            }
        }

        remoteViews.setTextColor(R.id.widget_empty, SkinHelper.getTextColorShadeFromEntry(widgetStyle.getSkin(), 60))
        // Opacity percent to 0 to 255, e.g. 50 gives 127.
        remoteViews.setInt(R.id.widget_content_bg, "setImageAlpha", widgetState.getOpacity() * 255 / 100)
        remoteViews.setInt(R.id.widget_content_bg, "setColorFilter", SkinHelper.getColorFromEntry(widgetStyle.getSkin(), "bg"))

        if (ProManager.isPro()) {
            remoteViews.setViewVisibility(R.id.widget_day_plus_pro, View.GONE)
        } else {
            remoteViews.setInt(R.id.widget_day_plus_pro_bg, "setColorFilter", SkinHelper.getColorFromEntry(widgetStyle.getSkin(), "bg"))
            remoteViews.setTextColor(R.id.widget_content_pro_content, SkinHelper.getTextColorShadeFromEntry(widgetStyle.getSkin(), 100))
            remoteViews.setInt(R.id.widget_content_pro_go_bg, "setColorFilter", SkinHelper.getPrimaryColor100(widgetStyle.getSkin()))
            remoteViews.setViewVisibility(R.id.widget_day_plus_pro, View.VISIBLE)
            remoteViews.setOnClickPendingIntent(
                R.id.widget_content_pro_go_bg, WidgetActions.getPendingIntent(context, appWidgetId, 100008)
            )
        }

        remoteViews.setOnClickPendingIntent(R.id.widget_create, WidgetActions.getPendingIntent(context, appWidgetId, 100001))
        remoteViews.setOnClickPendingIntent(R.id.widget_settings, WidgetActions.getPendingIntent(context, appWidgetId, getSettingsRequestCode()))

        remoteViews.setEmptyView(R.id.widget_listView, R.id.widget_empty)
        remoteViews.setRemoteAdapter(R.id.widget_listView, createIntent(context, WidgetMonthPlanService::class.java))

        remoteViews.setPendingIntentTemplate(R.id.widget_listView, WidgetActions.getPendingIntent(context, appWidgetId, 100018))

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
        val selectTime = selectionHelper.getSelectedDate().getDateInt()
        if (selectAction == action) {
            selectionHelper.setSelectedTime(intent.getIntExtra("widget_time", selectTime))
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
        private val selectionHelper = WidgetSelectionState()
    }
}
