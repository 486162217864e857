package com.ralrazo.aurora.calendarview

import android.content.Context
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.model.EventInfo
import com.ralrazo.aurora.pool.TimeUtils

/**
 * The time line of an event row: "all day" for all-day events, else its start and end in the
 * given pattern.
 */
object EventTimeHelper {

    @JvmStatic
    fun getEventTimeText(item: EventInfo, context: Context, pattern: String): String {
        if (item.showAllDay()) return context.getString(R.string.event_all_day)
        val start = TimeUtils.formatDate(item.getStartTime(), pattern)
        val end = item.getEndTime()
        return if (end > item.getStartTime()) "$start - ${TimeUtils.formatDate(end, pattern)}" else start
    }
}
