package com.ralrazo.aurora.helper

import java.util.Calendar

object CalendarTimeRounder {
    fun roundToNextHalfHour(
        calendarInstance: Calendar,
        timeMillis: Long,
        ignoreDate: Boolean,
        rollOverDay: Boolean = false
    ): Calendar {
        calendarInstance.timeInMillis = timeMillis

        // Unless ignoreDate is set, keep the year, month and day of the given time
        // but take the current time of day before rounding.

        var year = 0
        var month = 0
        var day = 0
        if (!ignoreDate) {
            year = calendarInstance.get(Calendar.YEAR)
            month = calendarInstance.get(Calendar.MONTH)
            day = calendarInstance.get(Calendar.DAY_OF_MONTH)
            val now = System.currentTimeMillis()
            calendarInstance.timeInMillis = now
            calendarInstance.set(year, month, day)
        }

        val minute = calendarInstance.get(Calendar.MINUTE)
        val slotMinutes = 30

        // Next half-hour strictly after the minute, with minute 29 or 59 jumping a full slot: 10
        // gives 30, 29 gives 60, 45 gives 60.
        val res = slotMinutes * ((minute + 1) / slotMinutes + 1)
        if (res >= 60) {
            // A result of 60 means the next hour; the minute is set to res % 60, which is 0.
            calendarInstance.add(Calendar.HOUR_OF_DAY, 1)
            // With rollOverDay, rounding past midnight steps back one day so the result stays on
            // the requested date.
            if (!ignoreDate && rollOverDay) {
                val postDay = calendarInstance.get(Calendar.DAY_OF_MONTH)
                if (postDay != day) {
                    calendarInstance.add(Calendar.DAY_OF_MONTH, -1)
                }
            }
        }

        calendarInstance.set(Calendar.MINUTE, res % 60)
        calendarInstance.set(Calendar.SECOND, 0)
        calendarInstance.set(Calendar.MILLISECOND, 0)
        return calendarInstance
    }
}
