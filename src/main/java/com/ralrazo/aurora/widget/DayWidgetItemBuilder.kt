package com.ralrazo.aurora.widget

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.StrikethroughSpan
import android.util.TypedValue
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.RemoteViews

import calendar.agenda.calendarplanner.agendaplanner.R

import app.calendar.model.EventInfo
import com.ralrazo.aurora.calendarview.CalendarTextFormatter
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.utils.WidgetUtils
import com.ralrazo.aurora.view.setTightLetterSpacing
import com.ralrazo.aurora.widget.data.WidgetSettingInfo

import intent.ColorUtils

import config.TaskItemConfig

/**
 * Builds one RemoteViews row per event or task for the day widget list; each call inflates a fresh
 * layout from the item config, so rows never share state.
 */
object DayWidgetItemBuilder {
    val timeFormat: String = DateFormatUtils.buildDatePattern(showMonth = true, showDay = true, abbreviateMonth = true, appendPattern = true, separator = "/")

    fun createItemViews(
        widgetResourceItem: TaskItemConfig, data: EventInfo, context: Context,
        isDayWidget: Boolean
    ): RemoteViews {
        val eventData = data.eventData
        // Kept as 0 or 1; only a completed TaskBean counts as done, so plain events always render
        // with full title alpha and no strikethrough.
        val isDone = if (eventData is TaskBean && eventData.isEventDone()) 1 else 0

        val itemTextColor = if (widgetResourceItem.isLightTheme) Color.BLACK else Color.WHITE
        // Completed titles and the time line share this 55% alpha shade of the base text colour.
        val finishedTextColor = ColorUtils.withAlphaPercent(itemTextColor, 55)
        val timeTextColor = finishedTextColor
        val views = RemoteViews(context.packageName, widgetResourceItem.layoutId)
        views.apply {
            // The day widget swaps the colour dot for a task checkbox and its click area; the
            // other mode shows only the dot.
            setViewVisibility(R.id.item_day_dot_color, if (isDayWidget) GONE else VISIBLE)
            setViewVisibility(R.id.item_day_task, if (isDayWidget) VISIBLE else GONE)
            setViewVisibility(R.id.task_click_area, if (isDayWidget) VISIBLE else GONE)
            setTextViewTextSize(R.id.item_day_title, TypedValue.COMPLEX_UNIT_SP, widgetResourceItem.dayTitleTextSize)
            setTextViewTextSize(R.id.item_day_time, TypedValue.COMPLEX_UNIT_SP, widgetResourceItem.dayTimeTextSize)
            setTextColor(R.id.item_day_title, ColorUtils.withAlphaPercent(itemTextColor, if (isDone == 1) 55 else 88))
            this.setTightLetterSpacing(R.id.item_day_title, R.id.item_day_time)
            setTextColor(R.id.item_day_time, timeTextColor)

            if (isDayWidget && eventData is TaskBean) {
                setImageViewResource(
                    R.id.item_day_task,
                    if (eventData.isEventDone()) R.drawable.checkbox_select_style else R.drawable.checkbox_normal_style
                )
                // Done checkboxes drop to 60% opacity: 255 * 0.6 = 153.
                setInt(R.id.item_day_task, "setImageAlpha", if (isDone == 1) (255 * 0.6f).toInt() else 255)
                setInt(R.id.item_day_task, "setColorFilter", itemTextColor)
                // A task with no due time still gets an intent, with 0 passed in place of the due
                // date.
                setOnClickFillInIntent(R.id.task_click_area,
                    WidgetUtils.createTaskClickIntent(eventData.taskSyncId, eventData.dueDateTime ?: 0L)
                )
            } else {
                setInt(
                    R.id.item_day_dot_color,
                    "setColorFilter",
                    EventReminderHelper.getEventDataColor(eventData)
                )
            }
            // The cast below holds because isDone is 1 only for a TaskBean; the span covers the
            // whole title, so an empty title gets an empty span.
            if (isDone == 1) {
                val spannableBuilder = SpannableStringBuilder()
                spannableBuilder.append((eventData as TaskBean).eventTitle)
                val strike = StrikethroughSpan()
                spannableBuilder.setSpan(strike, 0, spannableBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setTextViewText(R.id.item_day_title, spannableBuilder)
                val flippedContext = SpannedString(spannableBuilder)
            } else {
                setTextViewText(R.id.item_day_title, eventData.eventTitle)
            }

            setTextViewText(R.id.item_day_time, CalendarTextFormatter.formatEventTimeLabel(data, context, timeFormat))

            setOnClickFillInIntent(R.id.rl_root, WidgetUtils.createEventClickIntent(eventData))
        }
        return views
    }

    /**
     * Returns only tasks when section is exactly "tasks", otherwise only EventBean items; any
     * other section string counts as events.
     */
    fun filterWidgetItems(
        widgetId: Int,
        section: String,
        widgetSettingInfo: WidgetSettingInfo
    ): List<EventInfo> {
        val showTaskList = (section == "tasks")
        return EventReminderHelper.getWidgetEvents(
            widgetId,
            showTaskList, showEvents = !showTaskList
        ).filter {
            val bean = it.eventData
            if (showTaskList)
                // Completed tasks are dropped only when the hide-completed setting is on;
                // otherwise every task stays.
                bean is TaskBean && (!widgetSettingInfo.widgetHideCompletedTask || !bean.isEventDone())
            else
                bean is EventBean
        }
    }
}
