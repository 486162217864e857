package com.ralrazo.aurora.widget

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.StrikethroughSpan
import android.util.TypedValue
import android.view.View.GONE
import android.view.View.INVISIBLE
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
import com.ralrazo.aurora.view.setTextColorForViews

import intent.ColorUtils

import config.TaskItemConfig

/**
 * Timeline row builder: index and size decide which connector segments show, so the list drawn
 * must match the size passed in.
 */
object DayWidgetLineItemBuilder {
    val timeFormat: String = DateFormatUtils.buildDatePattern(showMonth = true, showDay = true, abbreviateMonth = true, appendPattern = true, separator = "/")

    fun createLineItemViews(
        widgetResourceItem: TaskItemConfig, data: EventInfo, mContext: Context,
        index: Int, size: Int
    ): RemoteViews {
        val ev = data.eventData
        val views = RemoteViews(mContext.packageName, widgetResourceItem.layoutId)
        // The place view appears only under the last row; with size 0 no index matches.
        views.setViewVisibility(R.id.item_day_place, if (index == size - 1) VISIBLE else GONE)
        // The first row hides the upper connector, using INVISIBLE so the layout keeps its space;
        // the last row hides the lower one the same way.
        views.setViewVisibility(R.id.item_day_line0, if (index == 0) INVISIBLE else VISIBLE)
        views.setViewVisibility(R.id.item_day_line3, if (index != size - 1) VISIBLE else INVISIBLE)
        val eventColor = EventReminderHelper.getEventDataColor(data.eventData)
        // The connecting lines are faded unless the event colour is already translucent
        val color = eventColor.let { c ->
            if (Color.alpha(c) <= 0x99) c else ColorUtils.withAlphaPercent(c, 50)
        }
        views.setInt(R.id.item_day_dot_color, "setColorFilter", eventColor)
        // Both middle line segments share the faded colour, while the dot keeps the full event
        // colour.
        views.setInt(R.id.item_day_line1, "setBackgroundColor", color)
        views.setInt(R.id.item_day_line2, "setBackgroundColor", color)
        val eventTime = CalendarTextFormatter.formatEventTimeLabel(data, mContext, timeFormat)
        val isTask = ev is TaskBean
        val isDone = isTask && ev.isEventDone()
        views.setTextViewTextSize(R.id.item_day_title, TypedValue.COMPLEX_UNIT_SP, widgetResourceItem.titleTextSize)
        views.setTextViewTextSize(R.id.item_day_time, TypedValue.COMPLEX_UNIT_SP, widgetResourceItem.timeTextSize)
        views.setTextViewTextSize(R.id.item_day_loc, TypedValue.COMPLEX_UNIT_SP, widgetResourceItem.timeTextSize)
        val iconColor = if (widgetResourceItem.isLightTheme) Color.BLACK else Color.WHITE
        views.setInt(R.id.item_day_birthday, "setColorFilter", iconColor)
        views.setInt(R.id.item_day_task, "setColorFilter", iconColor)
        views.setInt(R.id.item_day_task, "setImageAlpha", if (isDone) (255 * 0.6f).toInt() else 255)
        if (isDone) {
            // Done titles use 60% of the icon colour with a full-length strikethrough; others use
            // the plain icon colour.
            views.setTextColor(R.id.item_day_title, ColorUtils.withAlphaPercent(iconColor, 60))
            val spannableBuilder = SpannableStringBuilder()
            spannableBuilder.append(ev.eventTitle)
            val strike = StrikethroughSpan()
            spannableBuilder.setSpan(strike, 0, spannableBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            views.setTextViewText(R.id.item_day_title, spannableBuilder)
            val flippedContext = SpannedString(spannableBuilder)

        } else {
            views.setTextColor(R.id.item_day_title, iconColor)
            views.setTextViewText(R.id.item_day_title, ev.eventTitle)
        }
        // Time and location share a 38% shade of the icon colour.
        val textColor = ColorUtils.withAlphaPercent(iconColor, 38)
        views.setTightLetterSpacing(R.id.item_day_title, R.id.item_day_time, R.id.item_day_loc)
        views.setTextColorForViews(intArrayOf(R.id.item_day_loc,  R.id.item_day_time), textColor)
        views.setViewVisibility(R.id.item_day_birthday, if (ev.isBirthdayType) VISIBLE else GONE)
        views.setViewVisibility(R.id.item_day_task, if (isTask) VISIBLE else GONE)
        views.setViewVisibility(R.id.task_click_area, if (isTask) VISIBLE else GONE)
        if (isTask) {
            // Tasks with no due time pass 0 as the due date.
            views.setOnClickFillInIntent(R.id.task_click_area,
                WidgetUtils.createTaskClickIntent(ev.taskSyncId, ev.dueDateTime ?: 0L)
            )
            views.setImageViewResource(
                R.id.item_day_task,
                if (data.eventData.isEventDone()) R.drawable.widget_day_pro_check else R.drawable.widget_day_pro_normal
            )
        }
        views.setTextViewText(R.id.item_day_time, eventTime)
        // Location falls back to the event description when blank; tasks use their description;
        // the line is hidden when the text is blank.
        val eventLoc = if (widgetResourceItem.settingInfo?.widgetLocationShow == true) {
            when (ev) {
                is EventBean -> ev.location.ifBlank { ev.descriptionSpan?.toString() ?: "" }
                is TaskBean -> ev.description
                else -> ""
            }
        } else
            ""
        views.setTextViewText(R.id.item_day_loc, eventLoc)
        views.setViewVisibility(R.id.item_day_loc, (if (eventLoc.isNotBlank()) VISIBLE else GONE))
        views.setOnClickFillInIntent(R.id.rl_root, WidgetUtils.createEventClickIntent(ev))
        return views
    }
}
