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
import com.ralrazo.aurora.view.setTextColorForViews

import intent.ColorUtils

import config.TaskItemConfig

/**
 * Row builder for the event-style day widget, with title, date and an optional location or
 * description line.
 */
object DayWidgetEventItemBuilder {
    val timeFormat: String = DateFormatUtils.buildDatePattern(showMonth = true, showDay = true, abbreviateMonth = true, appendPattern = true)

    fun createItemViews(
        widgetResourceItem: TaskItemConfig,
        data: EventInfo,
        context: Context
    ): RemoteViews {
        val ev = data.eventData
        val isTask = ev is TaskBean
        val isDone = isTask && ev.isEventDone()
        val views = RemoteViews(context.packageName, widgetResourceItem.layoutId)
        // With a custom background the text is plain black or white by lightness; otherwise it
        // follows the skin's full-strength text shade.
        val itemBg = widgetResourceItem.widgetBg.bgImage
        val textColor = if (itemBg != null) {
            if (widgetResourceItem.isLightTheme) Color.BLACK else Color.WHITE
        } else {
            SkinHelper.getTextColorShadeFromEntry(widgetResourceItem.skinEntry, 100)
        }
        // Done titles use 60% of the text colour, and date and location use 38%.
        val finishedTextColor = ColorUtils.withAlphaPercent(textColor, 60)
        val secondTextColor = ColorUtils.withAlphaPercent(textColor, 38)
        views.apply {
            setInt(R.id.widget_event_category, "setColorFilter",
                EventReminderHelper.getEventDataColor(data.eventData)
            )
            setViewVisibility(R.id.item_day_birthday, if (ev.isBirthdayType) VISIBLE else GONE)
            setViewVisibility(R.id.item_day_task, if (isTask) VISIBLE else GONE)
            setViewVisibility(R.id.task_click_area, if (isTask) VISIBLE else GONE)
            val iconColor = if (widgetResourceItem.isLightTheme) Color.BLACK else Color.WHITE
            setInt(R.id.item_day_birthday, "setColorFilter", iconColor)
            setInt(R.id.item_day_task, "setColorFilter", iconColor)
            // Done task icons are drawn at alpha 153 (255 * 0.6).
            setInt(R.id.item_day_task, "setImageAlpha", if (isDone) (255 * 0.6f).toInt() else 255)
            if (isTask) {
                // A missing due time is sent as 0.
                setOnClickFillInIntent(R.id.task_click_area,
                    WidgetUtils.createTaskClickIntent(ev.taskSyncId, ev.dueDateTime ?: 0L)
                )
                setImageViewResource(
                    R.id.item_day_task,
                    if (data.eventData.isEventDone()) R.drawable.widget_day_pro_check else R.drawable.widget_day_pro_normal
                )
            }

            setTextColor(R.id.widget_event_title, if (isDone) finishedTextColor else textColor)
            if (isDone) {
                val spannableBuilder = SpannableStringBuilder()
                spannableBuilder.append(ev.eventTitle)
                val strike = StrikethroughSpan()
                spannableBuilder.setSpan(strike, 0, spannableBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setTextViewText(R.id.widget_event_title, spannableBuilder)
                val flippedContext = SpannedString(spannableBuilder)
            } else {
                setTextViewText(R.id.widget_event_title, data.eventData.eventTitle)
            }

            setTextViewText(R.id.widget_event_date, CalendarTextFormatter.formatEventTimeLabel(data, context, timeFormat))
            this.setTightLetterSpacing(R.id.widget_event_title, R.id.widget_event_date, R.id.item_day_loc)
            this.setTextColorForViews(intArrayOf(R.id.widget_event_date, R.id.item_day_loc), secondTextColor)
            // For events, a blank location falls back to the description, and a null description
            // becomes ""; tasks show their description; anything else shows nothing.
            val eventLoc = if (widgetResourceItem.settingInfo?.widgetLocationShow == true) {
                when (ev) {
                    is EventBean -> ev.location.ifBlank { ev.descriptionSpan?.toString() ?: "" }
                    is TaskBean -> ev.description
                    else -> ""
                }
            } else
                ""
            setTextViewText(R.id.item_day_loc, eventLoc)
            // A blank result collapses the line to GONE instead of leaving an empty gap.
            setViewVisibility(R.id.item_day_loc, (if (eventLoc.isNotBlank()) VISIBLE else GONE))
            // Sizes are applied after the text; RemoteViews replays actions in order, but these
            // touch separate properties, so the order doesn't matter here.
            setTextViewTextSize(R.id.widget_event_title, TypedValue.COMPLEX_UNIT_SP, widgetResourceItem.eventTitleTextSize)
            setTextViewTextSize(R.id.widget_event_date, TypedValue.COMPLEX_UNIT_SP, widgetResourceItem.eventDateTextSize)
            setTextViewTextSize(R.id.item_day_loc, TypedValue.COMPLEX_UNIT_SP, widgetResourceItem.eventDateTextSize)
            setOnClickFillInIntent(R.id.rl_root, WidgetUtils.createEventClickIntent(ev))
        }
        return views
    }
}
