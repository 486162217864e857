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
import app.calendar.pager.MonthPager
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.calendarview.CalendarUtils
import com.ralrazo.aurora.database.event.CalendarMonthUtils
import com.ralrazo.aurora.utils.WidgetUtils
import com.ralrazo.aurora.view.setImageAlphaForIds
import com.ralrazo.aurora.view.setRippleOvalBackground
import com.ralrazo.aurora.view.setRippleRectBackground
import intent.ColorUtils
import intent.DensityUtils
import intent.PendingIntentFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import config.TaskItemConfig

class CalendarMonthWidget : WidgetProviderBase() {
    private fun updateWidgets(context: Context, manager: AppWidgetManager, appWidgetIds: IntArray) {
        // Month names are loaded once and shared by every widget in the batch.
        val monthNames = CalendarUtils.getMonthNames(context)
        for (appWidgetId in appWidgetIds) {
            updateWidget(context, manager, appWidgetId, monthNames)
        }
    }

    override fun onWidgetUpdated(context: Context) {
        updateAllWidgets(context)
    }

    override fun onRefreshClick(action: String, context: Context) {
        if (action == "com.ralrazo.aurora.widget.CalendarMonthWidget.REFRESH") {
            // The cache is cleared before refreshing so the reload reads events again instead of
            // reusing old ones.
            WidgetUtils.clearCache()
            controller.refresh()
            updateAllWidgets(context)
        }
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {
        // Only the resized widget is redrawn, because the list height depends on that widget's own
        // size.
        updateWidgets(context, appWidgetManager, intArrayOf(appWidgetId))
    }

    override fun onReceive(context: Context, intent: Intent) {
        // super handles the standard widget broadcasts first. The custom navigation actions are
        // matched afterwards.
        super.onReceive(context, intent)
        when (intent.action) {
            "com.ralrazo.aurora.widget.CalendarMonthWidget.PRE" -> {
                controller.previousMonth()
                updateAllWidgets(context)
            }

            "com.ralrazo.aurora.widget.CalendarMonthWidget.NEXT" -> {
                controller.nextMonth()
                updateAllWidgets(context)
            }

            "com.ralrazo.aurora.widget.CalendarMonthWidget.TODAY" -> {
                controller.reset()
                updateAllWidgets(context)
            }
        }
    }

    override fun getSettingsRequestCode(): Int {
        return 1000023
    }

    fun updateAllWidgets(context: Context) {
        // Pager state is brought up to date once, before any widget is drawn, so all widgets
        // render the same month.
        controller.refreshIfChanged()
        val manager = AppWidgetManager.getInstance(context)
        val appWidgetIds = manager.getAppWidgetIds(ComponentName(context, CalendarMonthWidget::class.java))
        // No placed widgets means there is nothing to push.
        if (appWidgetIds == null || appWidgetIds.isEmpty()) return
        updateWidgets(context, manager, appWidgetIds)
    }

    fun bindWidgetStyle(views: RemoteViews, context: Context, settingInfo: TaskItemConfig) {
        views.setImageAlphaForIds(settingInfo.settingInfo.opacity, R.id.widget_content_bg, R.id.widget_head_bg, R.id.widget_content_bg_img, R.id.widget_content_rt,
            R.id.widget_content_lb, R.id.widget_content_rb, R.id.widget_content_lt, R.id.widget_content_cb, R.id.widget_content_icon)

        val entry = settingInfo.skinEntry
        // Skin colors are only tinted in when there is no custom background image. The !! calls
        // throw if the skin gives no primary or "bg" color.
        if (settingInfo.widgetBg.bgImage == null) {
            val primaryColorShade100 = SkinHelper.getPrimaryColor(entry)
            val tint = SkinHelper.getSkinColor(entry, "bg")
            val headBgColor = if (entry.light) {
                primaryColorShade100
            } else {
                tint
            }
            views.setInt(R.id.widget_head_bg, "setColorFilter", headBgColor!!)
            views.setInt(R.id.widget_content_bg, "setColorFilter", tint!!)
        }

        val color = if (WidgetSettingInfoManager.instance.isNotExcludedStyle(settingInfo)) Color.WHITE else Color.BLACK

        setTextOrHide(views, R.id.widget_tv_today, controller.today.calendarValues.day.toString(), color)
        views.setInt(R.id.widget_iv_today_top, "setColorFilter", color)
        views.setInt(R.id.widget_iv_today_bottom, "setColorFilter", color)

        bindWeekAndClicks(context, views, settingInfo)
    }

    fun bindWeekAndClicks(context: Context, views: RemoteViews, settingInfo: TaskItemConfig) {
        val bgPath = settingInfo.widgetBg.bgImage
        val hasBg = bgPath != null
        val primaryColor = if (hasBg) {
            // A widget with a background path must also have a background color, or this throws.
            settingInfo.widgetBg.bgColor!!
        } else {
            SkinHelper.getPrimaryColor(settingInfo.skinEntry)
        }
        val unselectTextColor = ColorUtils.withAlpha(
            if (hasBg) {
                if (settingInfo.widgetBg.isLightBg) {
                    -0x1000000
                } else {
                    -1
                }
            } else {
                SkinHelper.getTextColorShadeFromEntry(settingInfo.skinEntry, 100)
            }, 38
        )
        val weekResIds = intArrayOf(
            R.id.widget_calendar_week_0, R.id.widget_calendar_week_1, R.id.widget_calendar_week_2,
            R.id.widget_calendar_week_3, R.id.widget_calendar_week_4, R.id.widget_calendar_week_5,
            R.id.widget_calendar_week_6
        )
        val names = CalendarUtils.loadWeekdayNames(2, true)

        val pager = controller
        val appValues = pager.getNextValues()
        val todayValues = pager.today.calendarValues
        for (i in 0..6) {
            // getDayOfWeek returns a 1-based weekday; subtracting one turns it into a 0..6 index
            // into names.
            val position = CalendarMonthUtils.getDayOfWeek(appValues.appWeek, i) - 1

            setTextOrHide(
                views, weekResIds[i], names[position],
                if (todayValues.isDateEquals(appValues, i))
                    primaryColor
                else
                    unselectTextColor
            )
        }

        val updateIntent = Intent("com.ralrazo.aurora.widget.CalendarMonthWidget.PRE")
        updateIntent.setClass(context, CalendarMonthWidget::class.java)
        views.setOnClickPendingIntent(
            R.id.widget_calendar_pre,
            PendingIntent.getBroadcast(context, 110036, updateIntent, PendingIntentFlags.flags())
        )

        val settingIntent = Intent("com.ralrazo.aurora.widget.CalendarMonthWidget.NEXT")
        settingIntent.setClass(context, CalendarMonthWidget::class.java)
        views.setOnClickPendingIntent(
            R.id.widget_calendar_next,
            PendingIntent.getBroadcast(context, 110037, settingIntent, PendingIntentFlags.flags())
        )

        val refreshIntent = Intent("com.ralrazo.aurora.widget.CalendarMonthWidget.REFRESH")
        refreshIntent.setClass(context, CalendarMonthWidget::class.java)
        views.setOnClickPendingIntent(
            R.id.widget_refresh,
            PendingIntent.getBroadcast(context, 110026, refreshIntent, PendingIntentFlags.flags())
        )

        val todayIntent = Intent("com.ralrazo.aurora.widget.CalendarMonthWidget.TODAY")
        todayIntent.setClass(context, CalendarMonthWidget::class.java)
        views.setOnClickPendingIntent(
            R.id.rl_today,
            PendingIntent.getBroadcast(context, 110028, todayIntent, PendingIntentFlags.flags())
        )
    }

    fun updateWidget(context: Context, manager: AppWidgetManager, appWidgetId: Int, monthNames: Array<String>) {
        // Every instance of this widget reads the same settings entry, whatever its appWidgetId.
        val wid = 2
        val settingInfo = WidgetSettingInfoManager.instance.getWidgetSettingInfo(wid)
        val widgetConfig = TaskItemConfig(settingInfo, R.layout.widget_calendar_month)
        val views = RemoteViews(context.packageName, widgetConfig.layoutId)

        // Set up the collection
        val items = WidgetMonthNewService.loadItems(settingInfo.widgetHideCompletedTask)
        if (isRefreshing) {
            views.setViewVisibility(R.id.widget_list_linearlayout, View.GONE)
            views.setViewVisibility(R.id.widget_vertical_line, View.GONE)
            views.setViewVisibility(com.facebook.R.id.progress_bar, View.VISIBLE)
            // The flag is cleared before the 500 ms pause, so the progress bar shows for this one
            // render and the update sent after the delay draws the list instead of starting
            // another refresh.
            CoroutineScope(Dispatchers.Main).launch {
                isRefreshing = false
                delay(500)
                WidgetUtils.notifyWidgetUpdate(false)
            }
        } else {
            views.setViewVisibility(R.id.widget_list_linearlayout, View.VISIBLE)
            views.setViewVisibility(R.id.widget_vertical_line, View.VISIBLE)
            views.setViewVisibility(com.facebook.R.id.progress_bar, View.GONE)
        }

        val pager = controller
        updateSettingDot(pager.today.settingDot, views, context)

        bindWidgetStyle(views, context, widgetConfig)

        // month is used directly as the array index, so it must be zero-based and within
        // monthNames.
        views.setTextViewText(R.id.widget_title, monthNames[pager.getMonthValues().month])

        views.setOnClickPendingIntent(
            R.id.widget_create,
            WidgetUtils.createWidgetPendingIntent(context, appWidgetId, 100001)
        )

        views.setOnClickPendingIntent(
            R.id.widget_settings,
            WidgetUtils.createWidgetPendingIntent(context, appWidgetId, getSettingsRequestCode())
        )

        views.setOnClickPendingIntent(
            R.id.widget_title,
            WidgetUtils.createWidgetPendingIntent(
                context,
                appWidgetId,
                10000003,
                pager.getMonthValues().toTimeMills(false)
            )
        )

        val weeksRes = arrayOf(
            R.id.item_month_line1, R.id.item_month_line2, R.id.item_month_line3, R.id.item_month_line4,
            R.id.item_month_line5, R.id.item_month_line6
        )
        // Matches the weekday-label base color, opaque black or white on a custom background, so
        // grid lines and labels stay consistent.
        val lineColor = if (widgetConfig.widgetBg.bgImage != null) {
            if (widgetConfig.widgetBg.isLightBg) -0x1000000 else -1
        } else {
            SkinHelper.getTextColorShadeFromEntry(widgetConfig.skinEntry, 100)
        }
        for (week in weeksRes) {
            views.setInt(week, "setColorFilter", lineColor)
        }

        views.setRippleOvalBackground(
            intArrayOf(
                R.id.widget_settings,
                R.id.widget_create,
                R.id.widget_refresh,
                R.id.widget_calendar_pre,
                R.id.rl_today,
                R.id.widget_calendar_next
            ), widgetConfig.rippleEnabled
        )
        views.setRippleRectBackground(
            intArrayOf(
                R.id.widget_title
            ),
            widgetConfig.rippleEnabled
        )

        CalendarListRemoteViews(
            context,
            appWidgetId,
            views,
            R.id.widget_list_linearlayout,
            getWidgetHeight(context, manager, appWidgetId) - DensityUtils.dp(72),
            items.toMutableList(),
            settingInfo.tapDateOpen
        ).render()

        // Nothing set on views is shown until this single push, so all bindings must come before
        // it.
        manager.updateAppWidget(appWidgetId, views)
    }

    companion object {
        /**
         * Shared by every instance of this widget and every receiver call in the process, so
         * paging one widget moves all of them. That is why the navigation actions redraw every
         * widget.
         */
        val controller = MonthPager()
    }
}
