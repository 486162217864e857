package com.ralrazo.aurora.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.PowerManager
import android.text.format.DateUtils
import android.view.View
import android.widget.RemoteViews

import calendar.agenda.calendarplanner.agendaplanner.R

import app.calendar.date.CalendarDates
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.model.AppException
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.WidgetUtils
import com.ralrazo.aurora.widget.data.WidgetSettingInfo
import config.TaskItemConfig
import intent.DensityUtils
import intent.PendingIntentFlags

import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.TimeZone

abstract class WidgetProviderBase : AppWidgetProvider() {

    var isRefreshing = false

    open fun onWidgetUpdated(context: Context) {}
    open fun getScheduledUpdateAction(context: Context): String {
        return "${context.packageName}.APPWIDGET_SCHEDULED_UPDATE"
    }

    /**
     * This runs only while getSettingDotTime() is 0. The value passed to setSettingDotTime is exactly one day after now, e.g.
     * now 1_000 ms gives 86_401_000.
     */
    open fun reportEnabled() {
        if (SharedPrefUtils.getSettingDotTime() == 0L) {
            val now = System.currentTimeMillis()
            SharedPrefUtils.setSettingDotTime(now + DateUtils.DAY_IN_MILLIS)
            SharedPrefUtils.setSettingDotPending(true)
        }
        reportRetention()

        // This is an exact class match, so a subclass of these widgets reports nothing. Every
        // listed widget also counts toward the total.
        when (this.javaClass) {
            CalendarWhatDateWidget::class.java -> {
                DataReportUtils.reportEvent("widget_launchadd_date")
                DataReportUtils.reportEvent("widget_launchadd_total")
            }
            CalendarDayWidget::class.java -> {
                DataReportUtils.reportEvent("widget_launchadd_day")
                DataReportUtils.reportEvent("widget_launchadd_total")
            }
            CalendarMonthWidget::class.java -> {
                DataReportUtils.reportEvent("widget_launchadd_month")
                DataReportUtils.reportEvent("widget_launchadd_total")
            }
            CalendarWeekProWidget::class.java -> {
                DataReportUtils.reportEvent("widget_launchadd_weekgrid")
                DataReportUtils.reportEvent("widget_launchadd_total")
            }
            CalendarWeekWidget::class.java -> {
                DataReportUtils.reportEvent("widget_launchadd_week")
                DataReportUtils.reportEvent("widget_launchadd_total")
            }
            CalendarCountdownWidget::class.java -> {
                DataReportUtils.reportEvent("widget_launchadd_countdown")
                DataReportUtils.reportEvent("widget_launchadd_total")
            }
            CalendarAgendaWidget::class.java -> {
                DataReportUtils.reportEvent("widget_launchadd_agenda")
                DataReportUtils.reportEvent("widget_launchadd_total")
            }
            CalendarDayProWidget::class.java -> {
                DataReportUtils.reportEvent("widget_launchadd_dayplus")
                DataReportUtils.reportEvent("widget_launchadd_total")
            }
            CalendarDayPro2Widget::class.java -> {
                DataReportUtils.reportEvent("widget_launchadd_day2plus")
                DataReportUtils.reportEvent("widget_launchadd_total")
            }
            CalendarTaskWidget::class.java -> {
                DataReportUtils.reportEvent("widget_launchadd_day2plus")
                DataReportUtils.reportEvent("widget_launchadd_total")
            }
        }
    }

    /**
     * Counts calendar days in the default zone, not 24-hour blocks: stored 23:50 and now 00:10 the
     * next day gives 1. Day 0 reports both events, days 0..6 report the 7-day one, and a future
     * stored date reports nothing.
     */
    fun reportRetention() {
        val f = SharedPrefUtils.getFirstLaunchTime()
        if (f <= 0) return
        val zone = TimeZone.getDefault().toZoneId()
        val localDate = Instant.ofEpochMilli(f).atZone(zone).toLocalDate()
        val now = Instant.ofEpochMilli(System.currentTimeMillis()).atZone(zone).toLocalDate()
        val day = ChronoUnit.DAYS.between(localDate, now)
        if(day == 0L) DataReportUtils.reportEvent("widget_launchadd_1day")
        if(day in 0 .. 6) DataReportUtils.reportEvent("widget_launchadd_7day")
    }

    open fun reportDelete() {
        DataReportUtils.reportEvent("widget_delete")
    }

    open fun getWidgetWidth(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int
    ): Int {
        val configuration = context.resources.configuration
        val portrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val options = appWidgetManager.getAppWidgetOptions(appWidgetId)

        // Portrait pairs min width with max height and landscape pairs max width with min height,
        // matching how the launcher reports sizes. The result is in pixels after toPixels.
        val widthDp = if (portrait) {
            options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
        } else {
            options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH)
        }.let { DensityUtils.dpToPx(it) }

        // 0 means the host gave no size; 320 dp is used instead.
        return if (widthDp == 0) DensityUtils.dpToPx(320) else widthDp
    }

    open fun getWidgetHeight(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int
    ): Int {
        val configuration = context.resources.configuration
        val portrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val options = appWidgetManager.getAppWidgetOptions(appWidgetId)

        val heightDp = if (portrait) {
            options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)
        }else{
            options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)
        }.let { DensityUtils.dpToPx(it) }

        // 0 means the host gave no size; 320 dp is used instead.
        return if (heightDp == 0) DensityUtils.dpToPx(320) else heightDp
    }

    open fun onRefreshClick(action: String, context: Context) {}

    /**
     * The widget_action_type of the pending intent behind the widget's settings button;
     * WidgetMessageActivity opens the widget gallery for it.
     */
    open fun getSettingsRequestCode(): Int = WidgetMessageActivity.ACTION_WIDGET_SETTINGS

    /**
     * Redraws every placed widget of this provider's class as a list widget of the given setting
     * type: one header per widget and its list bound to service, then the lists are told to
     * reload.
     */
    protected fun updateListWidgets(
        context: Context,
        type: Int,
        defaultLayout: Int,
        service: Class<*>,
        refreshAction: String,
        title: String,
        selectTime: Long = System.currentTimeMillis(),
    ) {
        val manager = AppWidgetManager.getInstance(context)
        val ids = manager.getAppWidgetIds(ComponentName(context, javaClass))
        if (ids == null || ids.isEmpty()) return
        val settingInfo = WidgetSettingInfoManager.instance.getWidgetSettingInfo(type)
        val config = TaskItemConfig(settingInfo, mainLayoutFor(settingInfo, defaultLayout))
        for (id in ids) {
            val views = RemoteViews(context.packageName, config.layoutId)
            bindListHeader(context, views, id, config, title, refreshAction, selectTime)
            bindListAdapter(context, views, id, R.id.widget_listView, R.id.widget_empty, service)
            manager.updateAppWidget(id, views)
        }
        manager.notifyAppWidgetViewDataChanged(ids, R.id.widget_listView)
        isRefreshing = false
    }

    /**
     * The layout a widget draws with: the main layout of the style its setting picked, else the
     * widget's own skin-drawn layout.
     */
    protected fun mainLayoutFor(settingInfo: WidgetSettingInfo, defaultLayout: Int): Int {
        val style = settingInfo.widgetStyleId?.let { WidgetSettingInfoManager.instance.findStyle(it) }
        return style?.mainLayout?.takeIf { it != 0 } ?: defaultLayout
    }

    /**
     * The header and frame every list widget shares: the title, the background (the style's
     * picture or the skin's background colour at the setting's opacity), the create, settings and
     * refresh buttons tinted for a light or dark widget, and the settings dot.
     */
    protected fun bindListHeader(
        context: Context,
        views: RemoteViews,
        appWidgetId: Int,
        config: TaskItemConfig,
        title: String,
        refreshAction: String,
        selectTime: Long,
    ) {
        val textColor = if (config.isLightTheme) Color.BLACK else Color.WHITE
        views.setTextViewText(R.id.widget_title, title)
        views.setTextColor(R.id.widget_title, textColor)
        val bgName = config.widgetBg.bgImage
        val bgRes = bgName?.let { context.resources.getIdentifier(it, "drawable", context.packageName) } ?: 0
        if (bgRes != 0) {
            views.setImageViewResource(R.id.widget_content_bg, bgRes)
        } else {
            views.setInt(
                R.id.widget_content_bg, "setColorFilter",
                SkinHelper.getColorOrDefault(config.skinEntry, "bg", if (config.isLightTheme) Color.WHITE else Color.BLACK)
            )
        }
        views.setInt(R.id.widget_content_bg, "setImageAlpha", config.settingInfo.opacity * 255 / 100)
        for (id in intArrayOf(R.id.widget_create, R.id.widget_settings, R.id.widget_refresh)) {
            views.setInt(id, "setColorFilter", textColor)
        }
        views.setOnClickPendingIntent(
            R.id.widget_title,
            WidgetUtils.createWidgetPendingIntent(
                context, appWidgetId, WidgetMessageActivity.ACTION_OPEN_DAY, selectTime, config.settingInfo.tapDateOpen
            )
        )
        views.setOnClickPendingIntent(
            R.id.widget_create,
            WidgetUtils.createWidgetPendingIntent(context, appWidgetId, WidgetMessageActivity.ACTION_CREATE_EVENT, selectTime)
        )
        views.setOnClickPendingIntent(
            R.id.widget_settings,
            WidgetUtils.createWidgetPendingIntent(context, appWidgetId, getSettingsRequestCode())
        )
        val refreshIntent = Intent(refreshAction).setClass(context, javaClass)
        views.setOnClickPendingIntent(
            R.id.widget_refresh,
            PendingIntent.getBroadcast(context, getSettingsRequestCode(), refreshIntent, PendingIntentFlags.flags())
        )
        updateSettingDot(System.currentTimeMillis(), views, context)
    }

    /**
     * Binds a list widget's collection to its RemoteViewsService: the service intent carries the
     * widget id (and is made unique by its data uri, so each placed widget gets its own factory),
     * the rows' fill-in intents go through WidgetMessageActivity, and an empty list shows emptyId.
     */
    protected fun bindListAdapter(
        context: Context,
        views: RemoteViews,
        appWidgetId: Int,
        listId: Int,
        emptyId: Int,
        service: Class<*>,
    ) {
        val intent = Intent(context, service).apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
        }
        views.setRemoteAdapter(listId, intent)
        views.setEmptyView(listId, emptyId)
        views.setPendingIntentTemplate(
            listId,
            WidgetUtils.createWidgetPendingIntent(context, appWidgetId, WidgetMessageActivity.ACTION_ITEM_CLICK)
        )
    }

    /**
     * Update, enabled and deleted are handled here and never reach super, so AppWidgetProvider's
     * onUpdate/onEnabled/onDeleted are not called for them. Any action containing "REFRESH" is
     * matched only after the fixed actions.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE == action) {
            onWidgetUpdated(context)
        } else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED == action) {
            reportEnabled()
            onWidgetUpdated(context)
        } else if (AppWidgetManager.ACTION_APPWIDGET_DELETED == action) {
            reportDelete()
            onWidgetUpdated(context)
        } else if (Intent.ACTION_PROVIDER_CHANGED == action
            || Intent.ACTION_TIME_CHANGED == action
            || Intent.ACTION_TIMEZONE_CHANGED == action
            || Intent.ACTION_DATE_CHANGED == action
            || getScheduledUpdateAction(context) == action
        ) {
            onWidgetUpdated(context)
        } else if (action?.contains("REFRESH")==true){
            // The flag is set before onRefreshClick runs and is not cleared in this class.
            isRefreshing = true
            DataReportUtils.reportEvent("widget_refresh_click")
            onRefreshClick(action, context)
        } else super.onReceive(context, intent)
    }

    open fun setTextOrHide(
        views: RemoteViews,
        resId: Int,
        text: String?,
        color: Int
    ) {
        views.setTextViewText(resId, text)
        // Null or empty text sets the view to GONE, so it takes no space, but the text and color
        // are still applied.
        views.setViewVisibility(resId, if (text.isNullOrEmpty()) View.GONE else View.VISIBLE)
        views.setTextColor(resId, color)
    }

    fun updateSettingDot(now: Long, views: RemoteViews, context: Context): Boolean {
        // These checks short-circuit: battery status is read only when the first two hold. If the
        // app is ignoring optimizations, setSettingDotPending(false) is called and the dot stays hidden.
        val set = SharedPrefUtils.isSettingDotPending()
                && with(CalendarDates) { now.isSameDay(SharedPrefUtils.getSettingDotTime()) }
                && isIgnoringBattery(context).also { if(it) SharedPrefUtils.setSettingDotPending(false) }.not()
        views.setViewVisibility(R.id.setting_dot,if(set) View.VISIBLE else View.GONE)
        return set
    }

    /**
     * Any exception from the power service is reported and treated as not ignoring.
     */
    fun isIgnoringBattery(context: Context): Boolean {
        try {
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
            return powerManager?.isIgnoringBatteryOptimizations(context.packageName)?:false
        }catch (e:Exception){
            DataReportUtils.reportException(AppException("Class:WidgetProviderBase Method:getIgnoreBattery", e))
        }
        return false
    }

    open fun getAppString(context: Context, resId: Int):String{
        // The application context is preferred; the given context is the fallback when it is null.
        return (MainApplication.appContext ?: context).getString(resId)
    }
}
