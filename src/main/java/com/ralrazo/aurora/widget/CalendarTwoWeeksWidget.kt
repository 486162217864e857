package com.ralrazo.aurora.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.RemoteViews

import calendar.agenda.calendarplanner.agendaplanner.R

import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.calendarview.CalendarUtils
import com.ralrazo.aurora.database.event.CalendarMonthUtils
import com.ralrazo.aurora.utils.WidgetUtils
import com.ralrazo.aurora.view.setImageAlphaForIds
import com.ralrazo.aurora.view.setRippleOvalBackground
import com.ralrazo.aurora.view.setRippleRectBackground

import app.calendar.date.CalendarDates
import app.calendar.pager.WeekRangePager

import intent.ColorUtils
import intent.PendingIntentFlags
import intent.dp

import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import model.CalendarDayInfo
import config.TaskItemConfig

class CalendarTwoWeeksWidget : WidgetProviderBase() {

    fun updateWidget(context: Context, manager: AppWidgetManager, widgetId: Int) {
        val entry = WidgetSettingInfoManager.getInstance().getWidgetSettingInfo(13)
        val config = TaskItemConfig(entry, R.layout.widget_calendar_month)
        val views = RemoteViews(context.packageName, config.layoutId)
        val rows = buildDayCells(entry.widgetHideCompletedTask)

        if (isRefreshing) {
            // Show the progress bar briefly, then clear the refreshing state
            views.setViewVisibility(R.id.widget_list_linearlayout, View.GONE)
            views.setViewVisibility(R.id.widget_vertical_line, View.GONE)
            views.setViewVisibility(com.facebook.R.id.progress_bar, View.VISIBLE)

            CoroutineScope(Dispatchers.Main).launch {
                // The flag is cleared before the delay, so the update fired 500 ms later takes the
                // else branch and shows the list again instead of looping on the progress bar.
                isRefreshing = false
                delay(500)
                WidgetUtils.notifyWidgetUpdate(false)
            }
        } else {
            views.setViewVisibility(R.id.widget_list_linearlayout, View.VISIBLE)
            views.setViewVisibility(R.id.widget_vertical_line, View.VISIBLE)
            views.setViewVisibility(com.facebook.R.id.progress_bar, View.GONE)
        }

        updateSettingDot(state.today.dayMillis, views, context)
        applyThemeStyle(views, context, config)

        views.setTextViewText(R.id.widget_title, state.formatRange())
        views.setOnClickPendingIntent(
            R.id.widget_create,
            WidgetUtils.createWidgetPendingIntent(context, widgetId, 100001)
        )
        views.setOnClickPendingIntent(
            R.id.widget_settings,
            WidgetUtils.createWidgetPendingIntent(context, widgetId, getSettingsRequestCode())
        )
        views.setOnClickPendingIntent(
            R.id.widget_title,
            WidgetUtils.createWidgetPendingIntent(
                context,
                widgetId,
                10000003,
                state.getRangeStart().toTimeMills(false)
            )
        )

        val rowIds = intArrayOf(
            R.id.item_month_line1, R.id.item_month_line2, R.id.item_month_line3,
            R.id.item_month_line4, R.id.item_month_line5, R.id.item_month_line6
        )
        // The line images follow the same text colour rule as the weekday headers: black or white
        // by background lightness for a custom background, otherwise the theme text shade.
        val textColor = if (config.widgetBg.bgImage != null) {
            if (config.widgetBg.isLightBg) Color.BLACK else Color.WHITE
        } else {
            SkinHelper.getTextColorShadeFromEntry(config.skinEntry, 100)
        }
        rowIds.forEach {
            views.setInt(it, "setColorFilter", textColor)
        }

        views.setRippleOvalBackground(
            intArrayOf(
            R.id.widget_settings,
            R.id.widget_create,
            R.id.widget_refresh,
            R.id.widget_calendar_pre,
            R.id.rl_today,
            R.id.widget_calendar_next),
            isDark = config.rippleEnabled
        )
        views.setRippleRectBackground(intArrayOf(R.id.widget_title), isDark = config.rippleEnabled)

        // The list gets the widget height minus 72dp, so it shrinks or grows with the widget's
        // size.
        val listHeight = this.getWidgetHeight(context, manager, widgetId) - 72.dp
        CalendarListRemoteViews(
            context,
            widgetId,
            views,
            R.id.widget_list_linearlayout,
            listHeight,
            rows.toMutableList(),
            entry.tapDateOpen,
            2,
            13
        ).render()

        // Every RemoteViews change above only takes effect once it is pushed here.
        manager.updateAppWidget(widgetId, views)
    }

    private fun applyThemeStyle(views: RemoteViews, context: Context, config: TaskItemConfig) {
        views.setImageAlphaForIds(
            config.settingInfo.opacity,
            R.id.widget_content_bg,
            R.id.widget_head_bg,
            R.id.widget_content_bg_img,
            R.id.widget_content_rt,
            R.id.widget_content_lb,
            R.id.widget_content_rb,
            R.id.widget_content_lt,
            R.id.widget_content_cb,
            R.id.widget_content_icon,
        )

        val entry = config.skinEntry
        if (config.widgetBg.bgImage == null) {
            val color = SkinHelper.getPrimaryColor100(entry)
            val bgColor = SkinHelper.getColorOrMinusOne(entry, "bg")
            val headerColor = if (entry.light) color else bgColor
            // Without a custom background, a light theme tints the header with the primary colour
            // and a dark theme with the background colour. Both colours must be non-null for these
            // calls.
            views.setInt(R.id.widget_head_bg, "setColorFilter", headerColor!!)
            views.setInt(R.id.widget_content_bg, "setColorFilter", bgColor!!)
        }

        val textColor = if (WidgetSettingInfoManager.instance.isNotExcludedStyle(config))
            Color.WHITE else Color.BLACK

        setTextOrHide(
            views,
            R.id.widget_tv_today,
            state.today.values().day.toString(),
            textColor
        )
        views.setInt(R.id.widget_iv_today_top, "setColorFilter", textColor)
        views.setInt(R.id.widget_iv_today_bottom, "setColorFilter", textColor)

        bindDaysAndActions(context, views, config)
    }

    private fun bindDaysAndActions(context: Context, views: RemoteViews, config: TaskItemConfig) {
        val indicatorColor = if (config.widgetBg.bgImage != null) {
            // A custom background requires a custom colour as well. The !! throws if customColor
            // is null.
            config.widgetBg.bgColor!!
        } else {
            SkinHelper.getPrimaryColor100(config.skinEntry)
        }

        val weekInactiveColor = if (config.widgetBg.bgImage != null) {
            if (config.widgetBg.isLightBg) Color.BLACK else Color.WHITE
        } else {
            SkinHelper.getTextColorShadeFromEntry(config.skinEntry, 100)
        }

        val inactiveTodayColor = ColorUtils.withAlpha(weekInactiveColor, 38)

        val weekdayIds = intArrayOf(
            R.id.widget_calendar_week_0, R.id.widget_calendar_week_1,
            R.id.widget_calendar_week_2, R.id.widget_calendar_week_3,
            R.id.widget_calendar_week_4, R.id.widget_calendar_week_5,
            R.id.widget_calendar_week_6
        )

        val weekNames = CalendarUtils.loadWeekdayNames(2, true)
        val start = state.getRangeStart()
        val today = state.today.values()

        for (i in 0 until 7) {
            // getWeekDayIndex is 1-based, and the -1 turns it into an index into weekNames. Column
            // i follows the week start setting of the range start, not a fixed Sunday or Monday.
            val index = CalendarMonthUtils.getWeekDayIndex(start.appWeek, i) - 1
            // Only the column whose date matches today gets the indicator colour. The others use
            // the inactive colour with alpha 38.
            val color = if (today.isDateEquals(start, i)) indicatorColor else inactiveTodayColor

            setTextOrHide(views, weekdayIds[i], weekNames[index], color)
        }

        val preIntent = Intent("com.ralrazo.aurora.widget.CalendarTwoWeeksWidget.PRE").apply {
            // The explicit class restricts the broadcast to this provider, whose onReceive matches
            // on the same action string.
            setClass(context, CalendarTwoWeeksWidget::class.java)
        }
        views.setOnClickPendingIntent(
            R.id.widget_calendar_pre,
            PendingIntent.getBroadcast(
                context,
                110023,
                preIntent,
                PendingIntentFlags.getFlags()
            )
        )

        val nextIntent = Intent("com.ralrazo.aurora.widget.CalendarTwoWeeksWidget.NEXT").apply {
            setClass(context, CalendarTwoWeeksWidget::class.java)
        }
        views.setOnClickPendingIntent(
            R.id.widget_calendar_next,
            PendingIntent.getBroadcast(
                context,
                110024,
                nextIntent,
                PendingIntentFlags.getFlags()
            )
        )

        // REFRESH is not matched in onReceive. It reaches onRefreshClick, which checks for this
        // exact action.
        val refreshIntent = Intent("com.ralrazo.aurora.widget.CalendarTwoWeeksWidget.REFRESH").apply {
            setClass(context, CalendarTwoWeeksWidget::class.java)
        }
        views.setOnClickPendingIntent(
            R.id.widget_refresh,
            PendingIntent.getBroadcast(
                context,
                110026,
                refreshIntent,
                PendingIntentFlags.getFlags()
            )
        )

        val todayIntent = Intent("com.ralrazo.aurora.widget.CalendarTwoWeeksWidget.TODAY").apply {
            setClass(context, CalendarTwoWeeksWidget::class.java)
        }
        views.setOnClickPendingIntent(
            R.id.rl_today,
            PendingIntent.getBroadcast(
                context,
                110028,
                todayIntent,
                PendingIntentFlags.getFlags()
            )
        )
    }

    private fun updateWidgets(
        context: Context, manager: AppWidgetManager, widgetIds: IntArray
    ) {
        widgetIds.forEach { updateWidget(context, manager, it) }
    }

    private fun updateAll(context: Context) {
        // The pager state is brought up to date before any widget is drawn, so every instance
        // renders the same range.
        state.refreshIfChanged()
        val manager = AppWidgetManager.getInstance(context)
        val ids = manager.getAppWidgetIds(ComponentName(context, CalendarTwoWeeksWidget::class.java))
        // No placed instances means nothing to redraw.
        if (ids != null && ids.isNotEmpty()) updateWidgets(context, manager, ids)
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        when (intent.action) {
            "com.ralrazo.aurora.widget.CalendarTwoWeeksWidget.PRE" -> {
                state.previousWeek()
                updateAll(context)
            }

            "com.ralrazo.aurora.widget.CalendarTwoWeeksWidget.NEXT" -> {
                state.nextWeek()
                updateAll(context)
            }

            "com.ralrazo.aurora.widget.CalendarTwoWeeksWidget.TODAY" -> {
                state.reset()
                updateAll(context)
            }
        }
    }

    override fun getSettingsRequestCode() = 1000123

    override fun onWidgetUpdated(context: Context) = updateAll(context)

    override fun onRefreshClick(action: String, context: Context) {
        if (action == "com.ralrazo.aurora.widget.CalendarTwoWeeksWidget.REFRESH") {
            // Remote data is requested and the pager refreshed before redrawing, so the redraw
            // reads the new range state.
            WidgetUtils.refreshGoogleData()
            state.refresh()
            updateAll(context)
        }
    }

    override fun onAppWidgetOptionsChanged(
        context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, newOptions: Bundle?
    ) {
        // A resize changes the available height, so only the resized instance is redrawn with a
        // recomputed list height.
        updateWidgets(context, appWidgetManager, intArrayOf(appWidgetId))
    }

    companion object {
        /**
         * One pager is shared by every instance of this widget, so paging or resetting in one
         * widget moves all of them on the next updateAll.
         */
        val state = WeekRangePager()

        fun buildDayCells(hideComplete: Boolean): List<CalendarDayInfo> {
            val cells = mutableListOf<CalendarDayInfo>()
            val todayDate = state.today.values()
            val startDate = state.getRangeStart()
            val endDate = state.getNextWeekStart()
            val requestDays = 13

            // The two 13-day loads start at the range start and at the next week start, so
            // together they cover all 14 cells. For a date present in both, putAll lets the second
            // load win.
            val calendarMap = WidgetUtils.loadCalendarMap(startDate, requestDays, hideComplete)
            calendarMap.putAll(WidgetUtils.loadCalendarMap(endDate, requestDays, hideComplete))

            // Offsets 0..13 give 14 cells, two full weeks from the range start. Each cell restarts
            // from startDate and walks forward by the whole offset, so one cell's result never
            // feeds the next.
            for (offset in 0..requestDays) {
                var year = startDate.year
                var month = startDate.month
                var day = startDate.day
                if (offset == 0) {
                    val day0 = CalendarDayInfo(
                        year, month + 1, day, true,
                        todayDate.isDateEquals(year, month, day),
                        calendarMap[CalendarDates.encodeDate(year, month + 1, day)]
                    )
                    day0.textColor = if (day0.isCurrentMonth()) Color.WHITE else Color.BLACK
                    cells.add(day0)
                } else if (offset > 0) {
                    var add = offset
                    var daysInMonth = CalendarMonthUtils.getDaysInMonth(year, month)
                    // Step forward through following months until the offset fits
                    while (add > daysInMonth - day) {
                        add -= daysInMonth - day + 1
                        month++
                        if (month < 0) {
                            year -= Math.abs(month) / 12 + 1
                            month = 12 + (month % 12)
                        } else if (month >= 12) {
                            year += month / 12
                            month %= 12
                        }
                        daysInMonth = CalendarMonthUtils.getDaysInMonth(year, month)
                        day = 1
                    }
                    day += add
                    val dayN = CalendarDayInfo(
                        year, month + 1, day, true,
                        todayDate.isDateEquals(year, month, day),
                        calendarMap[CalendarDates.encodeDate(year, month + 1, day)]
                    )
                    dayN.textColor = if (dayN.isCurrentMonth()) Color.WHITE else Color.BLACK
                    cells.add(dayN)
                } else {
                    var add = abs(offset)
                    // Step back through preceding months until the offset fits
                    while (true) {
                        if (add < day) break
                        add -= day
                        month--
                        if (month < 0) {
                            year -= Math.abs(month) / 12 + 1
                            month = 12 + (month % 12)
                        } else if (month >= 12) {
                            year += month / 12
                            month %= 12
                        }
                        day = CalendarMonthUtils.getDaysInMonth(year, month)
                    }
                    day -= add
                    val dayN = CalendarDayInfo(
                        year, month + 1, day, true,
                        todayDate.isDateEquals(year, month, day),
                        calendarMap[CalendarDates.encodeDate(year, month + 1, day)]
                    )
                    dayN.textColor = if (dayN.isCurrentMonth()) Color.WHITE else Color.BLACK
                    cells.add(dayN)
                }
            }
            return cells
        }
    }
}
