package com.ralrazo.aurora.database.event

import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.manager.CalendarColorManager
import com.ralrazo.aurora.model.AgendaItem

/**
 * Reads the calendar collections the widgets list: a day's agenda rows, all events, and the
 * colour and date keys the rows are grouped under.
 */
object CalendarCollectionUtils {

    /**
     * The events and tasks of one day (yyyymmdd) as agenda rows, by start time; events that have
     * already ended are left out unless pastEventDisplay.
     */
    @JvmStatic
    fun getDayAgendaItems(date: Int, pastEventDisplay: Boolean): MutableList<AgendaItem> {
        val now = System.currentTimeMillis()
        val infos = EventDataCenter.getCalendarMap(date, date)[date]?.schemes ?: return mutableListOf()
        return infos
            .filter { pastEventDisplay || it.eventData !is EventBean || it.endMillis >= now }
            .sortedBy { it.eventData.initStartTime }
            .map { AgendaItem(it.eventData, it.color, it.days, it.dayIndex) }
            .toMutableList()
    }

    /** Every event of the visible calendars; includeDone keeps the ones marked done. */
    @JvmStatic
    fun getAllEvents(includeDone: Boolean): List<EventBean> = EventDataCenter.getEventList(includeDone)

    /** The colour of the calendar an event belongs to, which its agenda row is drawn in. */
    @JvmStatic
    fun getAgendaGroupId(eventBean: EventBean): Int {
        return eventBean.colorInt ?: CalendarColorManager.parseColor(CalendarColorManager.getColor(eventBean.groupSyncId))
    }

    /** yyyymmdd of a calendar's day, the key the day maps are read with. */
    @JvmStatic
    fun getDateKey(calendar: java.util.Calendar): Int {
        return calendar.get(java.util.Calendar.YEAR) * 10000 +
            (calendar.get(java.util.Calendar.MONTH) + 1) * 100 + calendar.get(java.util.Calendar.DAY_OF_MONTH)
    }
}
