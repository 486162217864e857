package com.ralrazo.aurora.database.event.sync

import com.ralrazo.aurora.database.event.data.EventIcsGroup
import java.time.Instant
import java.time.ZoneId

object SubscriptionHelper {

    private val holidayTypes = setOf(
        EventIcsGroup.TYPE_GOOGLE_HOLIDAY,
        EventIcsGroup.TYPE_PROVINCE,
        EventIcsGroup.TYPE_RELIGIOUS_LOCAL,
        EventIcsGroup.TYPE_SCHOOL_LOCAL
    )

    /**
     * A group is a regional holiday subscription when its type is one of the holiday types. Webcal
     * feeds never are. Groups that came through sync carry the type in sortType as well; while no
     * holiday group is saved yet (needDefaultHoliday), the default holiday feed is read by its
     * sortType.
     */
    fun isRegionalHolidaySubscription(
        subscriptionType: Int,
        sortType: Int,
        downloadId: String,
        needDefaultHoliday: Boolean
    ): Boolean {
        if (downloadId.isBlank() || subscriptionType == EventIcsGroup.TYPE_WEBCAL) {
            return false
        }
        return subscriptionType in holidayTypes ||
                (needDefaultHoliday && sortType == EventIcsGroup.TYPE_GOOGLE_HOLIDAY)
    }

    /**
     * Turns the parsed epoch times of a date-only holiday back into its calendar dates, each read
     * in its own zone (the device zone when missing or unknown). An end on or before the start
     * gives a one-day holiday.
     */
    fun resolveRegionalHolidayDates(
        startTime: Long,
        endTime: Long,
        startTimeZone: String?,
        endTimeZone: String?
    ): RegionalHolidayDates {
        val start = Instant.ofEpochMilli(startTime).atZone(zoneOf(startTimeZone)).toLocalDate()
        val end = Instant.ofEpochMilli(endTime).atZone(zoneOf(endTimeZone)).toLocalDate()
        return RegionalHolidayDates(start, if (end.isAfter(start)) end else start.plusDays(1))
    }

    private fun zoneOf(zoneId: String?): ZoneId {
        return try {
            if (zoneId.isNullOrBlank()) ZoneId.systemDefault() else ZoneId.of(zoneId)
        } catch (e: Exception) {
            ZoneId.systemDefault()
        }
    }
}
