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
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.calendarview.CalendarTextFormatter
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.utils.WidgetUtils
import com.ralrazo.aurora.view.setTightLetterSpacing

import config.TaskItemConfig

/**
 * Row builder for the pro day widget: an optional place view, a category dot, and birthday and
 * task icons tinted to the skin.
 */
object DayWidgetProItemBuilder {

    val timeFormat: String = DateFormatUtils.buildDatePattern(showMonth = true, showDay = true, abbreviateMonth = true, appendPattern = true)

    fun createItemViews(
        widgetResourceItem: TaskItemConfig,
        data: EventInfo,
        mContext: Context,
        showPlace: Boolean
    ): RemoteViews {
        val ev = data.eventData
        val isTask = ev is TaskBean
        val views = RemoteViews(mContext.packageName, widgetResourceItem.layoutId)
        views.setViewVisibility(R.id.item_day_place, if (showPlace) VISIBLE else GONE)
        views.setInt(R.id.item_day_dot_color, "setColorFilter", EventReminderHelper.getEventDataColor(data.eventData))
        val eventTime = CalendarTextFormatter.formatEventTimeLabel(data, mContext, timeFormat)
        views.setTextViewTextSize(R.id.item_day_title, TypedValue.COMPLEX_UNIT_SP, widgetResourceItem.titleTextSize)
        views.setTextViewTextSize(R.id.item_day_time, TypedValue.COMPLEX_UNIT_SP, widgetResourceItem.timeTextSize)
        views.setTextViewTextSize(R.id.item_day_loc, TypedValue.COMPLEX_UNIT_SP, widgetResourceItem.timeTextSize)
        // Secondary text (time and location) uses the skin's 38% shade; titles use 60% when done
        // and 100% otherwise.
        val secondColor = SkinHelper.getTextColorShadeFromEntry(widgetResourceItem.skinEntry, 38)
        views.setTightLetterSpacing(R.id.item_day_title, R.id.item_day_time, R.id.item_day_loc)
        views.setTextColor(R.id.item_day_time, secondColor)
        views.setTextColor(R.id.item_day_loc, secondColor)
        // Icons are pure black on light skins and pure white on dark ones, regardless of the text
        // shade.
        val iconColor = if (widgetResourceItem.skinEntry.light) Color.BLACK else Color.WHITE
        views.setInt(R.id.item_day_birthday, "setColorFilter", iconColor)
        views.setInt(R.id.item_day_task, "setColorFilter", iconColor)
        // Only a TaskBean can be done, so a done-state event is still drawn as not done.
        val isDone = isTask && ev.isEventDone()
        // 255 * 0.6 = 153 alpha for a completed task's checkbox.
        views.setInt(R.id.item_day_task, "setImageAlpha", if (isDone) (255 * 0.6f).toInt() else 255)
        if (isDone) {
            val spannableBuilder = SpannableStringBuilder()
            spannableBuilder.append(ev.eventTitle)
            val strike = StrikethroughSpan()
            spannableBuilder.setSpan(strike, 0, spannableBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            views.setTextViewText(R.id.item_day_title, spannableBuilder)
            val flippedContext = SpannedString(spannableBuilder)

            views.setTextColor(R.id.item_day_title, SkinHelper.getTextColorShadeFromEntry(widgetResourceItem.skinEntry, 60))
        } else {
            views.setTextViewText(R.id.item_day_title, ev.eventTitle)
            views.setTextColor(R.id.item_day_title, SkinHelper.getTextColorShadeFromEntry(widgetResourceItem.skinEntry, 100))
        }
        views.setViewVisibility(R.id.item_day_birthday, if (ev.isBirthdayType) VISIBLE else GONE)
        views.setViewVisibility(R.id.item_day_task, if (isTask) VISIBLE else GONE)
        views.setViewVisibility(R.id.task_click_area, if (isTask) VISIBLE else GONE)
        if (isTask) {
            // A task without a due time passes 0 as its due date.
            views.setOnClickFillInIntent(R.id.task_click_area,
                WidgetUtils.createTaskClickIntent(ev.taskSyncId, ev.dueDateTime ?: 0L)
            )
            views.setImageViewResource(
                R.id.item_day_task,
                if (data.eventData.isEventDone()) R.drawable.widget_day_pro_check else R.drawable.widget_day_pro_normal
            )
        }
        views.setTextViewText(R.id.item_day_time, eventTime)
        // Shown only when the location setting is true: events use location, or their description
        // when location is empty; tasks use their description; anything else gets "".
        val eventLoc = if (widgetResourceItem.settingInfo?.widgetLocationShow == true) (ev as? EventBean)?.let { it.location.ifEmpty { it.descriptionSpan.toString() } } ?: if (isTask) ev.description else "" else ""
        views.setTextViewText(R.id.item_day_loc, eventLoc)
        // A blank result hides the row, so whitespace-only text takes no space.
        views.setViewVisibility(R.id.item_day_loc, if (eventLoc.isNotBlank()) VISIBLE else GONE)
        views.setOnClickFillInIntent(R.id.rl_root, WidgetUtils.createEventClickIntent(ev))
        return views
    }
}
