package com.ralrazo.aurora.widget

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StrikethroughSpan
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.calendarview.CalendarTextFormatter
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.utils.WidgetUtils
import com.ralrazo.aurora.view.setImageAlphaForIds
import com.ralrazo.aurora.view.setRippleOvalBackground
import com.ralrazo.aurora.view.setRippleRectBackground
import com.ralrazo.aurora.view.setTightLetterSpacing
import com.ralrazo.aurora.widget.data.WidgetSettingInfo
import intent.ColorUtils
import intent.PendingIntentFlags
import config.TaskItemConfig
import app.calendar.date.CalendarDates
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.calendar.model.EventInfo

/**
 * Home-screen provider for the task list widget; builds the header, theme and list rows for every
 * placed instance.
 */
class CalendarTaskWidget : WidgetProviderBase() {

    private val refreshAction: String = "com.ralrazo.aurora.widget.CalendarTaskWidget.REFRESH"
    private val dateFormat = DateFormatUtils.buildDatePattern(
        showMonth = true,
        showDay = true,
        appendPattern = true,
        abbreviateMonth = true
    )

    companion object {
        // Shared across all instances of this provider, so one reset clears the display time and
        // cached tasks for every placed widget.
        var dataCache = WidgetDateState()
            private set
    }

    private fun newIntent(context: Context, widget: Class<*>): Intent = Intent(context, widget)

    private fun updateWidgets(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // Every instance reads the same settings entry, keyed by 11, so all placed task widgets
        // share one look.
        val widgetSettingInfo = WidgetSettingInfoManager.getInstance().getWidgetSettingInfo(11)
        for (appWidgetId in appWidgetIds) {
            updateWeekWidget(context, appWidgetManager, appWidgetId, widgetSettingInfo)
        }
    }

    private fun updateAllWidgets(context: Context) {
        // 使用 AppWidgetManager 来获取所有 AppWidget 的 ID
        val appWidgetManager = AppWidgetManager.getInstance(context)
        // 这里，我们获取此应用的所有 App Widget
        val appWidgetIds = appWidgetManager.getAppWidgetIds(
            ComponentName(context, CalendarTaskWidget::class.java)
        )

        // The check skips the update when no instance of this provider is placed.
        if (appWidgetIds != null && appWidgetIds.isNotEmpty())
            updateWidgets(context, appWidgetManager, appWidgetIds)
    }

    override fun onWidgetUpdated(context: Context) {
        // The cache is cleared before the redraw so the rows are rebuilt from fresh data, not from
        // tasks loaded earlier.
        dataCache.reset()
        updateAllWidgets(context)
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
    }

    override fun onRefreshClick(action: String, context: Context) {
        // Only the refresh broadcast built in applyTheme is handled here; other actions are
        // ignored.
        if (action == refreshAction) {
            onWidgetUpdated(context)
        }
    }

    /**
     * Builds one list row for an event or task. Completed tasks get dimmed title text, a dimmed
     * checkbox and a struck-through title.
     */
    fun buildTaskItem(itemConfig: TaskItemConfig, eventInfo: EventInfo, context: Context): RemoteViews {
        val views = RemoteViews(context.packageName, itemConfig.layoutId)

        // With no background image, alpha scales by theme and opacity. At opacity 80, light theme
        // gives 255*100*80/10000 = 204 and dark theme gives 255*10*80/10000 = 20.
        if (itemConfig.widgetBg.bgImage == null) {
            views.setInt(
                R.id.item_bg,
                "setImageAlpha", 255 * (if (itemConfig.isLightTheme) 100 else 10) * itemConfig.settingInfo.opacity / (100 * 100)
            )
            views.setInt(
                R.id.item_bg,
                "setColorFilter", Color.parseColor(if (itemConfig.isLightTheme) "#F5F8FF" else "#FFFFFF")
            )
        } else {
            // An image background uses the opacity percentage directly. At 50 this gives
            // 255*50/100 = 127.
            views.setInt(
                R.id.item_bg,
                "setImageAlpha", 255 * itemConfig.settingInfo.opacity / 100
            )
        }
        val isTask = eventInfo.eventData is TaskBean
        val isCompleted = isTask && eventInfo.eventData.isEventDone()
        val textColor = if (itemConfig.isLightTheme) Color.BLACK else Color.WHITE
        val lowerTextColor = ColorUtils.withAlpha(textColor, 40)
        views.setTextColor(R.id.item_day_title, ColorUtils.withAlpha(textColor, if (isCompleted) 60 else 100))
        views.setTightLetterSpacing(R.id.item_day_title, R.id.item_day_time, R.id.item_day_loc)
        views.setTextColor(R.id.item_day_time, lowerTextColor)
        views.setTextColor(R.id.item_day_loc, lowerTextColor)
        views.setTextViewTextSize(R.id.item_day_title, TypedValue.COMPLEX_UNIT_SP, itemConfig.titleTextSize)
        views.setTextViewTextSize(R.id.item_day_time, TypedValue.COMPLEX_UNIT_SP, itemConfig.subTextSize)
        views.setTextViewTextSize(R.id.item_day_loc, TypedValue.COMPLEX_UNIT_SP, itemConfig.subTextSize)
        views.setInt(R.id.item_day_birthday, "setColorFilter", textColor)
        views.setInt(R.id.item_day_task, "setColorFilter", textColor)
        // A completed task's checkbox is drawn at 60% alpha, 255*6/10 = 153.
        views.setInt(R.id.item_day_task, "setImageAlpha", if (isCompleted) 255 * 6 / 10 else 255)
        val isBirthday = eventInfo.eventData.isBirthdayType
        views.setViewVisibility(R.id.item_day_birthday, if (isBirthday) View.VISIBLE else View.GONE)
        views.setViewVisibility(R.id.item_day_task, if (isTask) View.VISIBLE else View.GONE)
        if (isTask) {
            // A task with no due date uses the current time, so the task intent always carries a
            // timestamp.
            views.setOnClickFillInIntent(
                R.id.task_click_area,
                WidgetUtils.createTaskClickIntent(
                    eventInfo.eventData.taskSyncId,
                    eventInfo.eventData.dueDateTime ?: System.currentTimeMillis()
                )
            )
            views.setImageViewResource(
                R.id.item_day_task,
                if (isCompleted) R.drawable.checkbox_select_style else R.drawable.checkbox_normal_style
            )
        }
        if (isCompleted) {
            val styledTitle = SpannableStringBuilder().apply {
                append(eventInfo.eventData.eventTitle)
                // The span covers the whole title, from 0 to its length, so the full text is
                // struck through.
                setSpan(StrikethroughSpan(), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            views.setTextViewText(R.id.item_day_title, styledTitle)
        } else {
            views.setTextViewText(R.id.item_day_title, eventInfo.eventData.eventTitle)
        }
        views.setViewVisibility(R.id.task_click_area, if (isTask) View.VISIBLE else View.GONE)
        // A task needs a due date for its time to be shown; other rows need none. The time is
        // shown unless the item is all-day and falls on today.
        if ((!isTask || eventInfo.eventData.dueDateTime != null) && (!eventInfo.eventData.isAllDayType || !CalendarDates.isToday(eventInfo.startMillis))) {
            views.setViewVisibility(R.id.item_day_time, View.VISIBLE)
            // Today's items show a formatted event time; other days show only the date, using the
            // same pattern.
            val timeStr = if (CalendarDates.isToday(eventInfo.startMillis)) {
                CalendarTextFormatter.formatEventTimeLabel(eventInfo, context, dateFormat)
            } else {
                CalendarDates.formatDate(eventInfo.startMillis, dateFormat)
            }
            views.setTextViewText(R.id.item_day_time, timeStr)
        } else {
            // INVISIBLE rather than GONE, so the row keeps its height when no time is shown.
            views.setViewVisibility(R.id.item_day_time, View.INVISIBLE)
        }
        val eventBean = eventInfo.eventData as? EventBean
        // The location is shown only for events, and only when it is non-empty and the location
        // setting is on.
        val itemLocation = eventBean?.location?.takeIf {
            it.isNotEmpty() && itemConfig.settingInfo.widgetLocationShow
        }
        if (itemLocation != null) {
            views.setTextViewText(R.id.item_day_loc, itemLocation)
            views.setViewVisibility(R.id.item_day_loc, View.VISIBLE)
        } else {
            views.setViewVisibility(R.id.item_day_loc, View.GONE)
        }
        // The whole row opens the event. Tasks also have their own click area above, filled with
        // the task intent.
        views.setOnClickFillInIntent(
            R.id.rl_root,
            WidgetUtils.createEventClickIntent(
                eventInfo.eventData
            )
        )
        return views
    }

    /**
     * A date header inside the task list. Its title text is drawn at 60% alpha of black or white,
     * depending on the theme.
     */
    fun buildSectionHeader(
        itemConfig: TaskItemConfig,
        title: String,
        context: Context,
        position: Int
    ): RemoteViews {
        val views = RemoteViews(context.packageName, R.layout.widget_adapter_task_section_header)
        val baseColor = if (itemConfig.isLightTheme) Color.BLACK else Color.WHITE
        val titleColor = ColorUtils.withAlpha(baseColor, 60)
        views.setTextViewText(R.id.tv_section_title, title)
        views.setTextColor(R.id.tv_section_title, titleColor)
        return views
    }

    override fun getSettingsRequestCode(): Int = 1000103

    @SuppressLint("DefaultLocale")
    fun applyTheme(views: RemoteViews, context: Context, config: TaskItemConfig, info: WidgetSettingInfo) {
        val typedArray = config.skinEntry
        val primaryColor = config.widgetBg.bgColor ?: SkinHelper.getPrimaryColor100(typedArray)
        val bgColor = SkinHelper.getSkinColor(typedArray, "bg")
        views.setImageAlphaForIds(
            info.opacity,
            R.id.widget_content_bg,
            R.id.widget_head_bg,
            R.id.widget_content_bg_img,
            R.id.widget_content_rt,
            R.id.widget_content_lb,
            R.id.widget_content_rb,
            R.id.widget_content_lt,
            R.id.widget_content_cb,
            R.id.widget_content_icon
        )

        // Text defaults to white. Black is used only for a light theme whose background image is
        // neither the current background nor "task_rabbit", or for the "light1" and "ivory" skins.
        var textColor = Color.WHITE
        if (config.widgetBg.bgImage != null) {
            if (
                config.isLightTheme &&
                config.widgetBg.bgId != WidgetSettingInfoManager.getInstance().getCurrentBgId() &&
                config.widgetBg.bgId != "task_rabbit"
            ) {
                textColor = Color.BLACK
            }
        } else {
            // On light skins the header is tinted with the primary color; otherwise it uses the
            // skin background color.
            val bgFilterColor = if (typedArray.light) primaryColor else bgColor

            // The !! throws if the skin defines no matching color.
            views.setInt(
                R.id.widget_head_bg,
                "setColorFilter", bgFilterColor!!
            )
            views.setInt(
                R.id.widget_content_bg,
                "setColorFilter", bgColor!!
            )
            views.setInt(
                R.id.widget_content_bg,
                "setColorFilter", bgColor
            )
            if (config.skinEntry.skinId == "light1" || config.skinEntry.skinId == "ivory") {
                textColor = Color.BLACK
            }
        }
        // 221 of 255 gives the header icons about 87% opacity.
        val textAlpha = 221

        views.setInt(R.id.widget_refresh, "setImageAlpha", textAlpha)
        views.setInt(R.id.widget_create, "setImageAlpha", textAlpha)
        views.setInt(R.id.widget_settings, "setImageAlpha", textAlpha)

        views.setTextColor(
            R.id.widget_title, textColor
        )
        views.setInt(
            R.id.widget_refresh,
            "setColorFilter", textColor
        )
        views.setInt(
            R.id.widget_create,
            "setColorFilter", textColor
        )
        views.setInt(
            R.id.widget_settings,
            "setColorFilter", textColor
        )

        // The explicit class lets this broadcast reach only this provider, where onAction matches
        // refreshAction.
        val refreshIntent = Intent(refreshAction).apply {
            setClass(context, CalendarTaskWidget::class.java)
        }
        val refreshPendingIntent = PendingIntent.getBroadcast(
            context,
            110026,
            refreshIntent,
            PendingIntentFlags.getFlags()
        )
        views.setOnClickPendingIntent(R.id.widget_refresh, refreshPendingIntent)
    }

    /** The header's weekday line for the shown day, e.g. "Monday". */
    private fun bindWidgetDate(time: Long, views: RemoteViews, context: Context) {
        views.setTextViewText(
            R.id.widget_date,
            android.text.format.DateUtils.formatDateTime(context, time, android.text.format.DateUtils.FORMAT_SHOW_WEEKDAY)
        )
    }

    @SuppressLint("DefaultLocale")
    fun updateWeekWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, info: WidgetSettingInfo) {
        val widgetConfig = TaskItemConfig(info, R.layout.widget_calendar_task)
        val views = RemoteViews(context.packageName, widgetConfig.layoutId)
        // While loading, the list is hidden and a spinner is shown. The flag is cleared at once,
        // and a redraw is requested after 500 ms so the real content replaces the spinner.
        if (isRefreshing) {
            views.setViewVisibility(R.id.widget_content, View.INVISIBLE)
            views.setViewVisibility(com.facebook.R.id.progress_bar, View.VISIBLE)
            // 短暂显示加载状态后重新通知刷新
            CoroutineScope(Dispatchers.Main).launch {
                isRefreshing = false
                delay(500)
                WidgetUtils.notifyWidgetUpdate(false)
            }
        } else {
            views.setViewVisibility(R.id.widget_content, View.VISIBLE)
            views.setViewVisibility(com.facebook.R.id.progress_bar, View.GONE)
        }
        bindWidgetDate(dataCache.getDisplayTime(), views, context)
        // The title shows the cached display time as a short month and day in the device locale.
        views.setTextViewText(R.id.widget_title, context.getString(R.string.widget_title_task, SimpleDateFormat("MMM dd", Locale.getDefault()).format(dataCache.getDisplayTime())))
        views.setRippleOvalBackground(intArrayOf(R.id.widget_settings, R.id.widget_create, R.id.widget_refresh), widgetConfig.isLightTheme)
        views.setRippleRectBackground(intArrayOf(R.id.widget_title), widgetConfig.isLightTheme)
        views.setOnClickPendingIntent(R.id.widget_create, WidgetUtils.createWidgetPendingIntent(context, appWidgetId, 100099, dataCache.getDisplayTime()))
        views.setOnClickPendingIntent(R.id.widget_title, WidgetUtils.createWidgetPendingIntent(context, appWidgetId, 100199, dataCache.getDisplayTime()))
        views.setOnClickPendingIntent(R.id.widget_settings, WidgetUtils.createWidgetPendingIntent(context, appWidgetId, getSettingsRequestCode()))
        applyTheme(views, context, widgetConfig, info)
        views.setTextViewText(R.id.widget_week_empty, context.getString(R.string.task_empty_title))
        views.setTextColor(R.id.widget_week_empty, ColorUtils.withAlpha(if (widgetConfig.isLightTheme) Color.BLACK else Color.WHITE, 60))
        // When the list has no items, the empty label is shown instead, and tapping it opens the
        // same create action as the create button.
        views.setEmptyView(R.id.widget_listView, R.id.widget_week_empty)
        views.setOnClickPendingIntent(R.id.widget_week_empty, WidgetUtils.createWidgetPendingIntent(context, appWidgetId, 100099, dataCache.getDisplayTime()))
        views.setPendingIntentTemplate(R.id.widget_listView, WidgetUtils.createWidgetPendingIntent(context, appWidgetId, 100012))
        // On Android 12 (S) and later, rows are built in place as a RemoteCollectionItems bundle.
        // Older versions bind the list through WidgetTaskService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val itemConfig = TaskItemConfig(info, R.layout.widget_adapter_task)
            val allEvents = WidgetUtils.loadTaskList(
                dataCache.dayCode,
                info
            )
            val resources = RemoteViews.RemoteCollectionItems.Builder()
            // Row IDs count up from 0 in list order, so headers and tasks each get a distinct ID.
            var resId = 0L
            // Only the first 100 entries become rows. A Pair is a section header whose first value
            // is the date label; an EventInfo is a task row. Anything else is skipped.
            allEvents.take(100).forEachIndexed { index, item ->
                when (item) {
                    is Pair<*, *> -> {
                        val dateStr = item.first
                        // A first value that is not a String gives an empty header title.
                        val sectionView = buildSectionHeader(itemConfig, dateStr as? String ?: "", context, index)
                        resources.addItem(resId++, sectionView)
                    }
                    is EventInfo -> {
                        val eventView = buildTaskItem(itemConfig, item, context)
                        resources.addItem(resId++, eventView)
                    }
                }
            }
            val collection = resources.build()
            views.setRemoteAdapter(R.id.widget_listView, collection)
        } else {
            views.setRemoteAdapter(R.id.widget_listView, newIntent(context, WidgetTaskService::class.java))
        }
        // The list data is marked changed before the views are pushed, so the list reloads its
        // items.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_listView)
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }
}
