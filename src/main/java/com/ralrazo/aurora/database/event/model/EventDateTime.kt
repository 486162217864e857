package com.ralrazo.aurora.database.event.model

import android.os.Parcel
import android.os.Parcelable
import app.calendar.date.CalendarDates
import app.calendar.date.CalendarDates.toCalendarValues
import app.calendar.date.CalendarPool
import com.ralrazo.aurora.database.event.sync.EventSyncConverter
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap

/**
 * A point in time paired with the zone it was entered in; equality and hashing use both fields, so
 * the same instant in two zones counts as different.
 */
class EventDateTime(
    var time: Long,
    var timeZoneStr: String
) : Parcelable {
    constructor(eventDateTime: EventDateTime) : this(
        eventDateTime.time,
        eventDateTime.timeZoneStr
    )

    fun getTimeZone(): TimeZone {
        return TimeZone.getTimeZone(timeZoneStr)
    }

    fun update(time: Long, timeZone: String) {
        this.time = time
        this.timeZoneStr = timeZone
    }

    fun copyObject(): EventDateTime {
        return EventDateTime(
            time = time,
            timeZoneStr = timeZoneStr
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EventDateTime

        if (time != other.time) return false
        if (timeZoneStr != other.timeZoneStr) return false

        return true
    }

    override fun hashCode(): Int {
        var result = time.hashCode()
        result = 31 * result + timeZoneStr.hashCode()
        return result
    }

    fun toJson(): String {
        return buildJson(timeMillis = time, timeZoneStr = timeZoneStr)
    }

    val calendarValues: CalendarValues
        get() = calendarValuesAt(timeMillis = time)

    fun toUtcTime(): Long {
        return EventSyncConverter.convertToUtcTime(
            time,
            timeZoneStr
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(time)
        dest.writeString(timeZoneStr)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EventDateTime> = EventDateTimeCreator()

        private val timeMillsMapCalendarValues = ConcurrentHashMap<Long, CalendarValues>()

        /**
         * The zone id is normalized only in the JSON string; the object keeps timeZoneStr as it
         * was given.
         */
        fun buildJson(timeMillis: Long, timeZoneStr: String): String {
            return "{\"time\":" + timeMillis + ",\"timeZoneStr\":\"" +
                EventSyncConverter.normalizeTimeZoneId(timeZoneStr) + "\"}"
        }

        /**
         * Cached per millisecond value, not per zone: every lookup reuses whatever values were
         * first stored for that key, whichever calendar zone produced them.
         */
        fun calendarValuesAt(timeMillis: Long): CalendarValues {
            return timeMillsMapCalendarValues[timeMillis] ?: run {
                // Only cache misses borrow a pooled calendar; it goes back to the pool when the
                // use block ends.
                CalendarPool.borrow().use { borrowed ->
                    val calendar = borrowed.calendar
                    calendar.timeInMillis = timeMillis
                    cacheCalendarValues(calendar)
                }
            }
        }

        /**
         * One borrowed calendar serves the whole list, and every entry overwrites any cached
         * values for its key.
         */
        fun prefetchCalendarValues(timeMillsList: List<Number>) {
            CalendarPool.borrow().use { borrowed ->
                val calendar = borrowed.calendar
                timeMillsList.forEach { millis ->
                    calendar.timeInMillis = millis.toLong()
                    cacheCalendarValues(calendar)
                }
            }
        }

        fun cacheCalendarValues(calendar: Calendar): CalendarValues {
            val values = calendar.toCalendarValues()
            timeMillsMapCalendarValues[calendar.timeInMillis] = values
            return values
        }

        /**
         * Stores values built from start values plus the given year, month and day under
         * timeMillis, replacing any existing entry for that key.
         */
        fun putCalendarValues(
            timeMillis: Long,
            startCalendarValues: CalendarValues,
            year: Int,
            month: Int,
            day: Int
        ) {
            val calendarValues = CalendarValues(
                startCalendarValues,
                year,
                month,
                day
            )
            timeMillsMapCalendarValues[timeMillis] = calendarValues
        }

        fun clearCache() {
            timeMillsMapCalendarValues.clear()
        }
    }

    class EventDateTimeCreator : Parcelable.Creator<EventDateTime> {
        override fun createFromParcel(parcel: Parcel): EventDateTime {
            val time = parcel.readLong()
            // Throws if a null string was written; writeToParcel always writes a non-null
            // timeZoneStr.
            val timeZoneStr = parcel.readString()!!
            return EventDateTime(time, timeZoneStr)
        }

        override fun newArray(size: Int): Array<EventDateTime?> {
            return arrayOfNulls(size)
        }
    }
}
