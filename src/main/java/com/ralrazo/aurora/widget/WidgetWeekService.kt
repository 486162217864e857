package com.ralrazo.aurora.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.StrikethroughSpan
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import app.calendar.model.EventInfo
import config.TaskItemConfig
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.calendarview.CalendarTextFormatter
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.utils.WidgetUtils
import com.ralrazo.aurora.view.setTightLetterSpacing
import com.ralrazo.aurora.widget.data.WidgetSettingInfo
import intent.ColorUtils

/**
 * Supplies the rows of the week widget's list. Each row is an EventInfo taken from the task items
 * loaded for the widget's current date.
 */
class WidgetWeekService : RemoteViewsService() {
    /**
     * Built once per service and shared by every row's time label: month and day are shown, time
     * comes first, and it uses the widget form.
     */
    private val dateFormat =
        DateFormatUtils.buildDatePattern(showMonth = true, showDay = true, abbreviateMonth = true, appendPattern = true)

    /**
     * Used as the ComponentName when looking up which widget ids to notify after a reload.
     */
    protected fun getServiceClass(): Class<*> {
        return WidgetWeekService::class.java
    }

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return WeekEventsFactory(this.applicationContext, intent)
    }

    protected fun getItemLayoutId(): Int {
        return R.layout.widget_adapter_week_event
    }

    /**
     * An inner class, so it can reach dateFormat and getItemLayoutId of the enclosing service.
     */
    private inner class WeekEventsFactory(private val context: Context, intent: Intent) :
        RemoteViewsFactory {
        private var widgetResource: TaskItemConfig? = null
        private val events = ArrayList<EventInfo>()

        init {
            // Prepares a Looper only when this thread has none, so anything run during the load
            // that needs one finds it. Calling prepare twice on one thread throws.
            if (Looper.myLooper() == null) {
                Looper.prepare()
            }
            // Loads in the constructor so getCount is correct before the first onDataSetChanged.
            reloadEvents(context, false)
        }

        fun reloadEvents(context: Context, isNotify: Boolean) {
            // Settings and items are always read for widget id 1, whatever the intent carries.
            val widgetId = 1
            val settingInfo: WidgetSettingInfo = WidgetSettingInfoManager.getInstance().getWidgetSettingInfo(widgetId)
            widgetResource = TaskItemConfig(settingInfo, getItemLayoutId())

            val dateTime = CalendarWeekWidget.getDateState().calendarValues.getCalendarInt()
            val data = WidgetUtils.loadTaskItems(
                dateTime,
                widgetId,
                settingInfo.widgetHideCompletedTask
            )

            // Only EventInfo entries become rows; other item types from the loader are dropped.
            val eventInfoList = data.filterIsInstance<EventInfo>()

            // The list is replaced, not merged, so items removed since the last load disappear.
            events.clear()
            events.addAll(eventInfoList)
            // onDataSetChanged passes false. Notifying from inside it would ask the host to call
            // onDataSetChanged again.
            if (isNotify) {
                val appWidgetManager = AppWidgetManager.getInstance(context)
                appWidgetManager.notifyAppWidgetViewDataChanged(
                    appWidgetManager.getAppWidgetIds(
                        ComponentName(
                            context,
                            getServiceClass()
                        )
                    ), widgetResource!!.layoutId
                )
            }
        }

        override fun onCreate() {}

        override fun onDataSetChanged() {
            reloadEvents(this.context, false)
        }

        override fun onDestroy() {
            events.clear()
        }

        override fun getCount(): Int {
            return events.size
        }

        /**
         * Returning null makes the host show getLoadingView for this row.
         */
        override fun getViewAt(position: Int): RemoteViews? {
            if (widgetResource == null) {
                return null
            }
            if (position < 0 || position >= events.size) {
                return null
            }
            val item: EventInfo = events[position]
            val rv =
                RemoteViews(context.packageName, widgetResource!!.layoutId)
            if (widgetResource != null) {
                // With a background image, the percentage opacity maps straight to 0..255. For
                // example, 80 gives 204.
                if (widgetResource!!.widgetBg.bgImage != null) {
                    //背景图
                    rv.setInt(
                        R.id.item_bg,
                        "setImageAlpha",
                        widgetResource!!.settingInfo.opacity * 255 / 100
                    )
                } else {
                    // Without an image, the base is 100% when dark and 10% when light, scaled by
                    // opacity. With opacity 80 that gives 204 dark and 20 light. Multiplying
                    // before dividing keeps the integer result from collapsing to 0.
                    rv.setInt(
                        R.id.item_bg,
                        "setImageAlpha",
                        (if (widgetResource!!.isLightTheme) 100 else 10) * widgetResource!!.settingInfo.opacity * 255 / 10000
                    )
                    rv.setInt(
                        R.id.item_bg,
                        "setColorFilter",
                        Color.parseColor(if (widgetResource!!.isLightTheme) "#F5F8FF" else "#FFFFFF")
                    )
                }
                val isTask =
                    item.eventData is TaskBean
                val isDone =
                    isTask && item.eventData.isEventDone()
                val textBaseColor =
                    if (widgetResource!!.isLightTheme) Color.BLACK else Color.WHITE
                // Time and location share one faint colour, at 38 on the same scale as the title's
                // 60/100.
                val loc_desColor: Int =
                    ColorUtils.applyAlpha(textBaseColor, 38)
                rv.setTextColor(
                    R.id.item_day_title,
                    ColorUtils.applyAlpha(
                        textBaseColor,
                        if (isDone) 60 else 100
                    )
                )
                rv.setTextColor(R.id.item_day_time, loc_desColor)
                rv.setTextColor(R.id.item_day_loc, loc_desColor)


                val textSize = widgetResource!!.titleTextSize
                rv.setTextViewTextSize(R.id.item_day_title, TypedValue.COMPLEX_UNIT_SP, textSize)

                val timeSize = widgetResource!!.timeTextSize
                rv.setTextViewTextSize(R.id.item_day_time, TypedValue.COMPLEX_UNIT_SP, timeSize)
                rv.setTextViewTextSize(R.id.item_day_loc, TypedValue.COMPLEX_UNIT_SP, timeSize)

                rv.setTightLetterSpacing(R.id.item_day_title, R.id.item_day_time, R.id.item_day_loc)
                rv.setInt(R.id.item_day_birthday, "setColorFilter", textBaseColor)
                rv.setInt(R.id.item_day_task, "setColorFilter", textBaseColor)
                // 153 is 60% of 255, matching the title alpha used for done tasks.
                rv.setInt(
                    R.id.item_day_task,
                    "setImageAlpha",
                    if (isDone) 153 else 255
                )
                rv.setViewVisibility(
                    R.id.item_day_birthday,
                    if (item.eventData.isBirthdayType) View.VISIBLE else View.GONE
                )
                rv.setViewVisibility(R.id.item_day_task, if (isTask) View.VISIBLE else View.GONE)
                if (isTask) {
                    // The casts are sound because isTask already checked for TaskBean. A missing
                    // due time is sent as 0.
                    val taskId = item.eventData.taskSyncId
                    val dueDateTime = item.eventData.dueDateTime
                    rv.setOnClickFillInIntent(
                        R.id.task_click_area,
                        WidgetUtils.createTaskClickIntent(
                            taskId,
                            dueDateTime ?: 0L
                        )
                    )
                    rv.setImageViewResource(
                        R.id.item_day_task,
                        if (isDone) R.drawable.checkbox_select_style else R.drawable.checkbox_normal_style
                    )
                }
                var title: CharSequence = item.eventData.eventTitle
                if (isDone) {
                    // A done task's title is struck through from its first to its last character.
                    title = SpannableStringBuilder()
                    title.append(item.eventData.eventTitle)
                    title.setSpan(StrikethroughSpan(), 0, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                    // Copied into an immutable SpannedString so the row holds a fixed value rather
                    // than the builder.
                    title = SpannedString(title)
                }
                rv.setTextViewText(R.id.item_day_title, title)
                // The task click area exists only on task rows, so only tasks can send the task
                // intent.
                rv.setViewVisibility(R.id.task_click_area, if (isTask) View.VISIBLE else View.GONE)
            }
            // The time label is set on every row, whether or not the style block above ran.
            rv.setTextViewText(
                R.id.item_day_time,
                CalendarTextFormatter.formatEventTimeLabel(item, context, dateFormat)
            )

            val eventBean: EventBean? = item.eventData as? EventBean
            // Location shows only for EventBean rows with a non-empty location and the location
            // setting on. Otherwise the view is removed from layout.
            val locationToShow: CharSequence? = if (eventBean != null) {
                val loc = eventBean.location
                if (!loc.isNullOrEmpty() && widgetResource!!.settingInfo.widgetLocationShow) {
                    loc
                } else {
                    null
                }
            } else {
                null
            }
            if (locationToShow != null) {
                rv.setTextViewText(R.id.item_day_loc, locationToShow)
                rv.setViewVisibility(R.id.item_day_loc, View.VISIBLE)
            } else {
                rv.setViewVisibility(R.id.item_day_loc, View.GONE)
            }
            rv.setOnClickFillInIntent(R.id.rl_root, WidgetUtils.createEventClickIntent(item.eventData))
            return rv
        }

        override fun getLoadingView(): RemoteViews {
            return RemoteViews(this.context.packageName, R.layout.widget_loading_view)
        }

        /**
         * The host sizes its view recycling by this count. It must be no lower than the number of
         * distinct layouts returned.
         */
        override fun getViewTypeCount(): Int {
            return 9
        }

        override fun getItemId(position: Int): Long {
            // Row ids are list positions.
            return position.toLong()
        }

        override fun hasStableIds(): Boolean {
            return true
        }
    }
}
