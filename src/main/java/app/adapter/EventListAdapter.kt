package app.adapter

import calendar.agenda.calendarplanner.agendaplanner.R
import app.calendar.date.CalendarDates
import com.lorberio.resimpl.skin.SkinViewHolderAdapter
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.pool.TimeUtils
import com.ralrazo.aurora.utils.DateFormatUtils
import skin.SkinViewHolder

class EventListAdapter : SkinViewHolderAdapter() {

    override fun getLayoutRes(position: Int): Int {
        return R.layout.calendars_event_item
    }

    override fun bindSkinViewHolder(holder: SkinViewHolder, position: Int) {
        val event = getItem(position) as EventBean
        val startTime = event.startTime.time
        val endTime = event.endTime.time
        // A single-day event shows its end as time only, e.g. start date and time, then " -
        // 18:30"; otherwise both ends carry the full date.
        val timeText = if (TimeUtils.isSameDay(startTime, endTime)) {
            val date = CalendarDates.formatDateWithPattern(
                startTime, DateFormatUtils.buildDatePattern(
                    true, true, true, showWeekday = true, appendPattern = true, separator = "/"
                )
            )
            date + " - " + DateFormatUtils.formatTime(endTime)
        } else {
            CalendarDates.formatDateWithPattern(
                startTime, DateFormatUtils.buildDatePattern(
                    true, true, true, showWeekday = true, appendPattern = true, separator = "/"
                )
            ) + " - " + CalendarDates.formatDateWithPattern(
                endTime, DateFormatUtils.buildDatePattern(
                    true, true, true, showWeekday = true, appendPattern = true, separator = "/"
                )
            )
        }


        // The title view stays visible even when the title is empty, while the time view is hidden
        // when its text is empty.
        holder.setTextKeepVisibleAt(R.id.event_title, event.title)
        holder.setTextOrGoneAt(R.id.event_time, timeText)
    }

}
