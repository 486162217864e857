package com.ralrazo.aurora.widget.adapter

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StrikethroughSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.calendarview.CalendarTextFormatter
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.utils.WidgetUtils
import com.ralrazo.aurora.view.setTightLetterSpacingForViews
import com.ralrazo.aurora.widget.MoonItemBinder
import com.ralrazo.aurora.widget.data.WidgetSettingInfo
import app.calendar.model.EventInfo
import app.calendar.pager.EventTimeSource
import intent.ColorUtils
import skin.SkinViewHolder
import config.TaskItemConfig
import java.util.ArrayList

class WidgetDayProSettingAdapter(private val context: Context) : BaseAdapter() {

    private val dateFormat = DateFormatUtils.getDatePattern(
        showYear = true,
        showDay = true,
        showShortMonth = true,
        showFullMonth = true
    )

    private val items = ArrayList<EventTimeSource>()
    private var settings: TaskItemConfig? = null

    /**
     * Rebuilds the list from widgetSettingInfo, at most six items as requested from
     * loadWidgetItems, starting from showStartTime. Returns false when nothing was loaded so the
     * caller can show an empty state.
     */
    fun reloadItems(widgetSettingInfo: WidgetSettingInfo, showStartTime: Long): Boolean {
        settings = TaskItemConfig(widgetSettingInfo, R.layout.widget_adapter_day_pro_event)
        items.clear()
        items.addAll(
            WidgetUtils.loadWidgetItems(
                context = context,
                eventNum = 6,
                hideDoneTasks = settings?.widgetSettingInfo?.widgetHideCompletedTask ?: true,
                showStartTime = showStartTime
            )
        )
        // Must follow the list change so the host view drops rows bound to the old items.
        notifyDataSetChanged()
        return items.isNotEmpty()
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): EventTimeSource {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    // 0 = event item, 1 = moon phase item
    override fun getItemViewType(position: Int): Int {
        return if (getItem(position).event != null) 0 else 1
    }

    override fun getViewTypeCount(): Int {
        return 2
    }

    /**
     * Returns null for an out-of-range position or an item carrying neither an event nor moon
     * data. An event takes priority when both are set.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        if (position < 0 || position >= items.size) {
            return null
        }

        val item = items[position]
        val event = item.event
        val moonData = item.fallback
        if (event != null) {
            return bindEventView(event, position, convertView, parent)
        }
        if (moonData != null) {
            val itemView = convertView ?: LayoutInflater.from(parent.context)
                .inflate(R.layout.widget_adapter_day_pro_moonitem, parent, false)
            val holder = SkinViewHolder(itemView)
            // Requires settings from a prior reloadItems call; the !! throws otherwise.
            MoonItemBinder.bindMoonItem(settings!!, context, moonData, holder)
            return itemView
        }
        return null
    }

    /**
     * Binds one event or task row, reusing convertView when given. Requires reloadItems to have
     * run first, since settings is dereferenced with !!.
     */
    private fun bindEventView(event: EventInfo, position: Int, convertView: View?, parent: ViewGroup): View {
        val itemView = convertView ?: LayoutInflater.from(parent.context).inflate(settings!!.layoutId, parent, false)
        val holder = SkinViewHolder(itemView)
        val eventData = event.eventData
        val isTask = eventData is TaskBean

        // Without a skin entry the text color follows the skin; otherwise plain black or white
        val textColor = if (settings!!.skinInfo.entry == null) SkinHelper.getTextColorShadeFromEntry(settings!!.skinEntry, 100) else
            if (settings!!.isDarkTheme) Color.BLACK else Color.WHITE
        // The date tint uses 60% of the text alpha and the location tint 38%, so a done title and
        // check icon match the date tint.
        val dateTextColor = ColorUtils.applyAlphaPercent(textColor, 60)
        val locationColor = ColorUtils.applyAlphaPercent(textColor, 38)
        // Only tasks can show as done; an event's done flag is ignored here.
        val isDone = isTask && eventData.isEventDone()
        val typeColor = EventReminderHelper.getEventColor(eventData)
        holder.setImageTintColorAt(R.id.widget_event_category, typeColor)
        if (isDone) {
            val spanText = SpannableStringBuilder()
            spanText.append(eventData.eventTitle)
            // The strike covers the whole title, from 0 to its full length.
            spanText.setSpan(StrikethroughSpan(), 0, spanText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            holder.setTextLeaveVisibilityAt(R.id.widget_event_title, spanText)
        } else {
            holder.setTextLeaveVisibilityAt(R.id.widget_event_title, eventData.eventTitle)
        }
        holder.setTextOrGoneAt(R.id.widget_event_date, CalendarTextFormatter.formatEventDate(event, parent.context, dateFormat))

        holder.setTextSizeAt(R.id.widget_event_title, TypedValue.COMPLEX_UNIT_SP, settings!!.titleTextSize)

        var locationText = ""
        // A null settings or flag counts as off, leaving the location empty.
        if (settings?.widgetSettingInfo?.widgetLocationShow == true) {
            if (eventData is EventBean) {
                // For events, a blank location falls back to the description text, then to "" if
                // that is null. For tasks, the description is always used.
                locationText = eventData.location.ifBlank {
                    eventData.descriptionSpan?.toString()
                } ?: ""
            } else if (eventData is TaskBean) {
                locationText = eventData.description
            }
        }

        // A blank location hides the row instead of leaving an empty gap.
        holder.setTextLeaveVisibilityAt(R.id.item_day_loc, locationText).setVisibleAt(R.id.item_day_loc, locationText.isNotBlank())
        holder.setTextSizeAt(R.id.widget_event_date, TypedValue.COMPLEX_UNIT_SP, settings!!.dateTextSize)
        holder.setTextSizeAt(R.id.item_day_loc, TypedValue.COMPLEX_UNIT_SP, settings!!.dateTextSize)
        holder.setTightLetterSpacingForViews(R.id.widget_event_title, R.id.widget_event_date, R.id.item_day_loc)

        // Both icon visibilities are set on every bind, so a recycled view never keeps an icon
        // from a previous row.
        holder.setVisibleAt(R.id.item_day_birthday, eventData.isBirthdayType)
        holder.setVisibleAt(R.id.item_day_task, isTask)
        if (isTask) {
            holder.setImageResourceAt(R.id.item_day_task, if (eventData.isEventDone()) R.drawable.widget_day_pro_check else R.drawable.widget_day_pro_normal)
        }

        holder.setImageTintColorAt(R.id.item_day_birthday, textColor)
        holder.setImageTintColorAt(R.id.item_day_task, if (isDone) dateTextColor else textColor)

        holder.setTextColorAt(R.id.widget_event_title, if (isDone) dateTextColor else textColor)
        // Date and location share the lighter 38% tint, while the title keeps full or 60%
        // strength.
        holder.setTextColorAt(R.id.widget_event_date, locationColor)
        holder.setTextColorAt(R.id.item_day_loc, locationColor)

        return itemView
    }

}
