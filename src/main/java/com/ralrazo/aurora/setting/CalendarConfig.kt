package com.ralrazo.aurora.setting

import com.ralrazo.aurora.calendarview.Calendar
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.CalendarValues
import com.ralrazo.aurora.model.AgendaItem

/**
 * The day maps the widgets draw from, keyed by yyyymmdd: each day of a range with its events and
 * tasks as agenda rows (Calendar.agendaItems). Events that have already ended are dropped unless
 * past events are to be shown.
 */
object CalendarConfig {

    private const val DAY = 86_400_000L

    @JvmStatic
    fun getRangeCalendarMap(startCode: Int, endCode: Int, pastEventDisplay: Boolean): MutableMap<Int, Calendar> =
        buildMap(startCode, endCode, pastEventDisplay)

    @JvmStatic
    fun getDayCalendarMap(values: CalendarValues, pastEventDisplay: Boolean): MutableMap<Int, Calendar> {
        val code = values.getCalendarInt()
        return buildMap(code, code, pastEventDisplay)
    }

    /** The whole month of values. */
    @JvmStatic
    fun getValuesCalendarMap(values: CalendarValues, isDateOnly: Boolean): MutableMap<Int, Calendar> {
        val first = values.year * 10000 + (values.month + 1) * 100 + 1
        val last = values.year * 10000 + (values.month + 1) * 100 + 31
        return buildMap(first, last, isDateOnly)
    }

    /**
     * The agenda's 30 days from startCode; with extendRange the week before it as well, so a
     * list can be scrolled back a little.
     */
    @JvmStatic
    fun getAgendaCalendarMap(startCode: Int, extendRange: Boolean, pastEventDisplay: Boolean): MutableMap<Int, Calendar> {
        val start = millisOf(startCode)
        val from = if (extendRange) EventDataCenter.dateCodeOf(start - 7 * DAY) else startCode
        return buildMap(from, EventDataCenter.dateCodeOf(start + 30 * DAY), pastEventDisplay)
    }

    private fun buildMap(startCode: Int, endCode: Int, pastEventDisplay: Boolean): MutableMap<Int, Calendar> {
        val now = System.currentTimeMillis()
        val map = EventDataCenter.getCalendarMap(startCode, endCode)
        for (day in map.values) {
            day.agendaItems.clear()
            day.schemes
                .filter { pastEventDisplay || it.eventData !is EventBean || it.endMillis >= now }
                .forEach { day.agendaItems.add(AgendaItem(it.eventData, it.color, it.days, it.dayIndex)) }
        }
        return map
    }

    private fun millisOf(code: Int): Long = java.util.Calendar.getInstance().apply {
        clear()
        set(code / 10000, code / 100 % 100 - 1, code % 100)
    }.timeInMillis
}
