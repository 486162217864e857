package app.adapter

import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinBaseAdapter
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.model.EventData
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.view.getEventColorHex
import skin.SkinViewHolder

/**
 * Day list mixing Long date headers (type 0) and event or task rows (type 1).
 */
class EventDayAdapter : SkinBaseAdapter() {
    override fun getLayoutRes(position: Int): Int {
        // Layout choice is by position: only index 0 gets the header layout, so the list is
        // expected to start with its date.
        return if (position == 0) R.layout.adapter_birthday_time else R.layout.adapter_event_day
    }

    override fun getItemViewType(position: Int): Int {
        return if (getItem(position) !is Long) {
            1
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: SkinViewHolder, position: Int) {
        val item = getItem(position)
        if (getItemViewType(position) != 1) {
            val context = holder.context
            holder.setTextOrGoneAt(R.id.birthday_text_date, DateFormatUtils.formatDate(context, (item as Long)))
        } else {
            holder.setVisibleAt(R.id.line, false)
            // Non-EventData items of type 1 bind only the click handler.
            if (item is EventData) {
                holder.setTextKeepVisibleAt(R.id.text_event_title, item.eventTitle)
                var eventTime: String
                val startTime = item.initStartTime
                if (item is EventBean) {
                    holder.setVisibleAt(R.id.iv_task_status, false)
                    val endTime = item.endTime.time
                    holder.setBackgroundSkinAt(R.id.view_type, "shape_rect_solid:${item.getEventColorHex(false)}_corners:2")
                    // All-day events and those spanning more than one day both show the all-day
                    // label instead of a time range.
                    eventTime = if (item.allDay) {
                        holder.context.getString(R.string.event_all_day)
                    } else if (item.durationDays() > 1) {
                        holder.context.getString(R.string.event_all_day)
                    } else {
                        (DateFormatUtils.formatTime(startTime!!) + " - "
                                + DateFormatUtils.formatTime(endTime))
                    }
                } else {
                    val itemTask = item as TaskBean
                    // Tasks fall back to the group id lookup when they have no own color hex.
                    holder.setBackgroundSkinAt(R.id.view_type, "shape_rect_solid:${itemTask.colorHex ?: EventRepository.getTaskGroupId(itemTask)}_corners:2")
                    holder.setVisibleAt(R.id.iv_task_status, true)
                    // Selected state and the checkbox image both mirror isEventDone so the
                    // drawable reflects completion.
                    holder.setSelectedAt(R.id.iv_task_status, itemTask.isEventDone())
                    holder.setImageResourceAt(R.id.iv_task_status, if (itemTask.isEventDone()) R.drawable.checkbox_select_style else R.drawable.checkbox_normal_style)
                    eventTime = if (itemTask.allDay) holder.context.getString(R.string.event_all_day) else DateFormatUtils.formatTime(startTime!!)
                }
                holder.setTextOrGoneAt(R.id.text_event_time, eventTime)
            }
            // Header rows never get a click handler; only type 1 rows do.
            bindItemClick(holder, item, position)
        }
    }
}
