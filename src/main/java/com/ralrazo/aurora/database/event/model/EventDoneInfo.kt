package com.ralrazo.aurora.database.event.model

import android.os.Parcel
import android.os.Parcelable
import app.calendar.date.CalendarDates
import com.ralrazo.aurora.database.event.sync.EventSyncConverter
import java.time.ZoneId

/**
 * Records done marks as date codes when useYmd is true; when false, entries are in the older
 * format that getDateCodeAsLong compares against.
 */
class EventDoneInfo(
    val doneDates: ArrayList<Long>,
    var useYmd: Boolean
) : Parcelable {

    constructor(eventDoneInfo: EventDoneInfo) : this(
        doneDates = arrayListOf<Long>().also { it.addAll(eventDoneInfo.doneDates) },
        useYmd = eventDoneInfo.useYmd
    )

    /**
     * With withDate false or no time given, every mark is cleared, not just one.
     */
    fun removeDoneDate(withDate: Boolean, timeMills: Long?, timeZone: String?) {
        if (!withDate || timeMills == null) {
            doneDates.clear()
            return
        }
        if (useYmd) {
            val dateMillis = timeMills
            // A null zone falls back to the device default before converting to UTC for the date
            // code.
            val rawZone = timeZone ?: ZoneId.systemDefault().id
            val utcTime = EventSyncConverter.convertToUtcTime(dateMillis, rawZone)
            doneDates.remove(CalendarDates.getDateCode(utcTime).toLong())
        } else {
            doneDates.remove(CalendarDates.getDateCodeAsLong(timeMills))
        }
    }

    fun removeDoneDate(
        withDate: Boolean,
        startEventDateTime: EventDateTime
    ) {
        if (!withDate) {
            doneDates.clear()
            return
        }
        if (useYmd) {
            doneDates.remove(CalendarDates.getDateCode(startEventDateTime.toUtcTime()).toLong())
        } else {
            doneDates.remove(CalendarDates.getDateCodeAsLong(startEventDateTime.time))
        }
    }

    /**
     * Always switches the list to date-code format; the existing entries are converted first so
     * old and new marks are never mixed.
     */
    fun addDoneDate(withDate: Boolean, doneDate: Int) {
        val lastUseYmd = useYmd
        useYmd = true
        // Without a date only one mark is kept: the list is cleared, then doneDate is added.
        if (!withDate) {
            doneDates.clear()
        } else if (doneDates.isNotEmpty() && !lastUseYmd) {
            // Convert entries stored in the older format to date codes
            val doneDateInts = arrayListOf<Long>()
            doneDates.forEach { doneDate ->
                doneDateInts.add(CalendarDates.getDateCode(doneDate).toLong())
            }
            doneDates.clear()
            doneDates.addAll(doneDateInts)
        }
        // No duplicate check, so adding the same date twice stores it twice, and a single remove
        // leaves one copy.
        doneDates.add(doneDate.toLong())
    }

    fun isDone(
        withDate: Boolean,
        timeMillis: Long,
        timeZone: String
    ): Boolean {
        if (!withDate) {
            // Without a date, any stored mark counts as done.
            return doneDates.isNotEmpty()
        }
        return if (useYmd) {
            val ymd = CalendarDates.getDateCode(
                EventSyncConverter.convertToUtcTime(timeMillis, timeZone)
            )
            // Date codes are stored as Long but compared as Int, matching getDateCode's Int
            // result.
            doneDates.any { it.toInt() == ymd }
        } else {
            doneDates.contains(CalendarDates.getDateCodeAsLong(timeMillis))
        }
    }

    fun isDone(withDate: Boolean, startEventDateTime: EventDateTime): Boolean {
        if (!withDate) {
            return doneDates.isNotEmpty()
        }
        return if (useYmd) {
            val ymd = CalendarDates.getDateCode(startEventDateTime.toUtcTime())
            doneDates.any { it.toInt() == ymd }
        } else {
            doneDates.contains(CalendarDates.getDateCodeAsLong(startEventDateTime.time))
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * useYmd is not part of equality, so the same list in two formats compares equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EventDoneInfo

        if (doneDates != other.doneDates) return false

        return true
    }

    override fun hashCode(): Int {
        return doneDates.hashCode()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(doneDates.size)
        doneDates.forEach { doneDate ->
            dest.writeLong(doneDate)
        }
        dest.writeInt(if (useYmd) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EventDoneInfo> = EventDoneInfoCreator()
    }

    class EventDoneInfoCreator : Parcelable.Creator<EventDoneInfo> {
        override fun createFromParcel(parcel: Parcel): EventDoneInfo {
            // Read order must match writeToParcel: the count, then that many longs, then the flag.
            val doneDatesSize = parcel.readInt()
            val doneDates = arrayListOf<Long>()
            repeat(doneDatesSize) {
                doneDates.add(parcel.readLong())
            }
            val useYmd = parcel.readInt() != 0
            return EventDoneInfo(doneDates, useYmd)
        }

        override fun newArray(size: Int): Array<EventDoneInfo?> {
            return arrayOfNulls(size)
        }
    }
}
